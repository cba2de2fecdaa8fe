/*
 * Drives the remote service framework through its public path. framework() puts service objects
 * into a ServiceSite keyed by class name and loads it. call() then sends a frame whose command
 * names the method and whose url names the service path. Parameter classes declare annotated
 * fields that are filled from the query string, or, for a content parameter, from the frame body.
 * The tests cover result mapping, type conversion, the generated index, error statuses, and the
 * checks load makes on malformed services.
 */
package cj.lns.chip.sos.service.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cj.lns.chip.sos.service.framework.annotation.CjRemoteContentParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteMethod;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteService;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.ServiceSite;
import cj.studio.ecm.annotation.CjService;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.frame.IFlowContent;
import cj.studio.ecm.graph.CircuitException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RemoteServiceFrameworkTest {
	/**
	 * Base parameter class: a and b are required and the token is optional; the subclasses inherit
	 * them, so every call below must still give a and b.
	 */
	public static class AddParams implements IRemoteParameters {
		@CjRemoteParameter(must = false, usage = "token")
		String cjtoken;
		@CjRemoteParameter(must = true, usage = "a")
		int a;
		@CjRemoteParameter(must = true, usage = "b")
		int b;

		public String cjtoken() {
			return cjtoken;
		}

		public void cjtoken(String token) {
			cjtoken = token;
		}
	}

	/**
	 * One optional field for each supported type, each filled from the query parameter of the same
	 * name.
	 */
	public static class TypedParams extends AddParams {
		@CjRemoteParameter(must = false, usage = "") long l;
		@CjRemoteParameter(must = false, usage = "") boolean flag;
		@CjRemoteParameter(must = false, usage = "") char ch;
		@CjRemoteParameter(must = false, usage = "") double d;
		@CjRemoteParameter(must = false, usage = "") String s;
		@CjRemoteParameter(must = false, usage = "") BigInteger big;
		@CjRemoteParameter(must = false, usage = "") BigDecimal dec;
		@CjRemoteParameter(must = false, usage = "") Integer boxed;
		@CjRemoteParameter(must = false, usage = "") TimeUnit unit;
	}

	/**
	 * The body is a required content parameter of type text/plain; a frame with another
	 * Content-Type, or a Content-Chartset other than utf-8, answers 503.
	 */
	public static class BodyParams extends AddParams {
		@CjRemoteContentParameter(must = true, usage = "body", dataType = "text/plain")
		IFlowContent body;
	}

	/**
	 * Builds a result whose content holds s in the platform charset.
	 */
	static RemoteResult text(String s) {
		RemoteResult r = new RemoteResult();
		r.content().writeBytes(s.getBytes());
		return r;
	}

	@CjService(name = "/calc")
	@CjRemoteService(usage = "calculator")
	public static class Calc implements IRemoteService {
		/**
		 * returnContentType and returnChartset become the circuit's content type and charset, and
		 * heads set on the result become circuit heads.
		 */
		@CjRemoteMethod(usage = "adds", returnUsage = "the sum", returnContentType = "text/plain", returnChartset = "gbk")
		public RemoteResult add(AddParams p) throws CircuitException {
			RemoteResult r = text(String.valueOf(p.a + p.b));
			r.head("op", "add");
			return r;
		}

		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "text/plain")
		public RemoteResult typed(TypedParams p) throws CircuitException {
			return text(p.l + "," + p.flag + "," + p.ch + "," + p.d + "," + p.s + "," + p.big + "," + p.dec + ","
					+ p.boxed + "," + p.unit);
		}

		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "text/plain")
		public RemoteResult echo(BodyParams p) throws CircuitException {
			return text("got " + new String(p.body.readFully()));
		}

		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "text/plain")
		public RemoteResult fail(AddParams p) throws CircuitException {
			// The method's own CircuitException reaches the caller with its status, 404 here.
			throw new CircuitException("404", "no such sum");
		}

		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "text/plain")
		public RemoteResult none(AddParams p) throws CircuitException {
			// A null result answers 503.
			return null;
		}
	}

	@CjService(name = "/own")
	@CjRemoteService(usage = "own index", indexMethod = "home")
	public static class OwnIndex implements IRemoteService {
		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "text/html")
		public RemoteResult home(AddParams p) throws CircuitException {
			// The two-argument constructor sets status and message, e.g. a=4 gives status 201 and
			// message "home of 4".
			return new RemoteResult(201, "home of " + p.a);
		}
	}

	/**
	 * Shares the /calc path with Calc; only the first service loaded keeps the path, so mul can
	 * never be reached.
	 */
	@CjService(name = "/calc")
	@CjRemoteService(usage = "second on a bound path")
	public static class Calc2 implements IRemoteService {
		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "text/plain")
		public RemoteResult mul(AddParams p) throws CircuitException {
			return text(String.valueOf(p.a * p.b));
		}
	}

	static RemoteServiceFramework framework(Object... services) {
		ServiceSite site = new ServiceSite();
		for (Object s : services) {
			// Services are keyed by class name and not by CjService path, so Calc and Calc2 both
			// sit in the site and the framework sees both.
			site.addService(s.getClass().getName(), s);
		}
		RemoteServiceFramework f = new RemoteServiceFramework() {
		};
		f.load(site);
		return f;
	}

	static Circuit call(RemoteServiceFramework f, Frame frame) throws CircuitException {
		Circuit c = new Circuit();
		// The third flow argument is null; these calls need no plug.
		f.flow(frame, c, null);
		return c;
	}

	static Circuit call(RemoteServiceFramework f, String line) throws CircuitException {
		return call(f, new Frame(line));
	}

	static String body(Circuit c) {
		return new String(c.content().readFully());
	}

	static String status(RemoteServiceFramework f, Frame frame) {
		// Returns the status of the CircuitException the call must throw.
		return assertThrows(CircuitException.class, () -> call(f, frame)).getStatus();
	}

	@Test
	public void remoteCallReachesTheMethodAndItsResultTheCircuit() throws Exception {
		RemoteServiceFramework f = framework(new Calc());
		// The query may follow the protocol in the request line, and /calc without a trailing
		// slash still reaches the service; a=2 and b=3 give 5.
		Circuit c = call(f, "add /calc http/1.1?a=2&b=3");
		assertEquals("5", body(c));
		assertEquals("200", c.status());
		assertEquals("add", c.head("op"));
		assertEquals("text/plain", c.contentType());
		assertEquals("gbk", c.contentChartset());

		// Here the query sits on a url with a trailing slash, and the body is text/plain in utf-8,
		// which is the one form the content parameter accepts.
		Frame frame = new Frame("echo /calc/?a=1&b=1 http/1.1");
		frame.head("Content-Type", "text/plain");
		frame.head("Content-Chartset", "utf-8");
		frame.content().writeBytes("hello".getBytes());
		assertEquals("got hello", body(call(f, frame)));
	}

	@Test
	public void parametersConvertToTheirFieldTypes() throws Exception {
		// l is past int range, flag=TRUE reads as true, ch takes one character, big and dec keep
		// every digit including the trailing zero of 0.10, and unit names the enum constant
		// SECONDS.
		Circuit c = call(framework(new Calc()),
				"typed /calc?a=1&b=1&l=9000000000&flag=TRUE&ch=x&d=1.5&s=hi&big=123456789012345678901&dec=0.10&boxed=7&unit=SECONDS http/1.1");
		assertEquals("9000000000,true,x,1.5,hi,123456789012345678901,0.10,7,SECONDS", body(c));
	}

	@Test
	public void rootAnswersTheIndexAndCommandIndexDescribesAService() throws Exception {
		RemoteServiceFramework f = framework(new OwnIndex(), new Calc());
		// The root url answers a JSON index that starts with the framework's own home entry, then
		// lists services by path, so /calc/ precedes /own/ even though OwnIndex is passed first.
		String json = body(call(f, "post / http/1.1"));
		assertTrue(json, json.startsWith("[{\"path\":\"/\",\"usage\":\"服务框架首页\",\"indexMethod\":\"index\""));
		assertTrue(json, json.indexOf("{\"path\":\"/calc/\"") < json.indexOf("{\"path\":\"/own/\""));
		// Content parameters appear as paramContent, with utf-8 as chartset and the dataType as
		// contentType; plain parameters appear by name, with must given as a string.
		assertTrue(json, json.contains("\"paramContent\":{\"must\":\"true\",\"usage\":\"body\",\"chartset\":\"utf-8\",\"contentType\":\"text/plain\"}"));
		assertTrue(json, json.contains("{\"name\":\"a\",\"must\":\"true\",\"usage\":\"a\"}"));

		// The index command on a service answers its own description as text/json, with index as
		// the default indexMethod.
		Circuit c = call(f, "index /calc http/1.1");
		assertEquals("text/json", c.contentType());
		assertTrue(body(c).startsWith("{\"path\":\"/calc/\",\"usage\":\"calculator\",\"indexMethod\":\"index\",\"methods\":["));

		// With indexMethod set, index runs home, so the result's status and message and the
		// method's content type reach the circuit.
		c = call(f, "index /own?a=4&b=0 http/1.1");
		assertEquals("201", c.status());
		assertEquals("home of 4", c.message());
		assertEquals("text/html", c.contentType());
	}

	@Test
	public void callErrorsAnswerTheirStatus() {
		RemoteServiceFramework f = framework(new Calc());
		// Answers 404 for an unknown path, 503 for a missing required b, 404 from the method
		// itself, 503 when a does not parse as an int, and 503 for a null result.
		assertEquals("404", status(f, new Frame("add /nothing?a=1&b=1 http/1.1")));
		assertEquals("503", status(f, new Frame("add /calc?a=1 http/1.1")));
		assertEquals("404", status(f, new Frame("fail /calc?a=1&b=1 http/1.1")));
		assertEquals("503", status(f, new Frame("add /calc?a=x&b=1 http/1.1")));
		assertEquals("503", status(f, new Frame("none /calc?a=1&b=1 http/1.1")));
		// A body of the wrong type, or of the right type in a charset other than utf-8, answers
		// 503.
		for (String[] head : new String[][] { { "text/html", "utf-8" }, { "text/plain", "gbk" } }) {
			Frame frame = new Frame("echo /calc?a=1&b=1 http/1.1");
			frame.head("Content-Type", head[0]);
			frame.head("Content-Chartset", head[1]);
			assertEquals("503", status(f, frame));
		}
	}

	/**
	 * Each of the four services below differs from a valid one in a single way: no throws clause,
	 * two parameters, a String return type, or a parameter class whose cjtoken field has no
	 * annotation.
	 */
	@CjService(name = "/bad")
	@CjRemoteService(usage = "")
	public static class NoThrows implements IRemoteService {
		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "")
		public RemoteResult m(AddParams p) {
			return null;
		}
	}

	@CjService(name = "/bad")
	@CjRemoteService(usage = "")
	public static class TwoParams implements IRemoteService {
		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "")
		public RemoteResult m(AddParams p, AddParams q) throws CircuitException {
			return null;
		}
	}

	@CjService(name = "/bad")
	@CjRemoteService(usage = "")
	public static class WrongReturn implements IRemoteService {
		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "")
		public String m(AddParams p) throws CircuitException {
			return null;
		}
	}

	public static class NoToken implements IRemoteParameters {
		String cjtoken;

		public String cjtoken() {
			return cjtoken;
		}

		public void cjtoken(String token) {
		}
	}

	@CjService(name = "/bad")
	@CjRemoteService(usage = "")
	public static class NoTokenService implements IRemoteService {
		@CjRemoteMethod(usage = "", returnUsage = "", returnContentType = "")
		public RemoteResult m(NoToken p) throws CircuitException {
			return null;
		}
	}

	@Test
	public void loadRefusesMalformedRemoteMethods() {
		for (Object bad : new Object[] { new NoThrows(), new TwoParams(), new WrongReturn(), new NoTokenService() }) {
			// Each malformed service alone makes load throw EcmException; the class name labels
			// the assertion that fails.
			assertThrows(bad.getClass().getSimpleName(), EcmException.class, () -> framework(bad));
		}
	}

	@Test
	public void aSecondServiceOnABoundPathIsNotLoaded() throws Exception {
		// System.err is swapped for a buffer to capture the framework's log and is restored in
		// finally, even if loading throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		RemoteServiceFramework f;
		try {
			f = framework(new Calc(), new Calc2(), new OwnIndex());
		} finally {
			System.setErr(err);
		}
		// The log names /calc/ as already bound; the first Calc still adds, mul answers 503, and
		// OwnIndex, loaded after the refused service, still answers.
		assertTrue(log.toString(), log.toString().contains("/calc/ 由于服务已存在，此服务不被加载"));
		assertEquals("7", body(call(f, "add /calc?a=3&b=4 http/1.1")));
		assertEquals("503", status(f, new Frame("mul /calc?a=3&b=4 http/1.1")));
		assertEquals("home of 5", call(f, "home /own?a=5&b=0 http/1.1").message());
	}
}
