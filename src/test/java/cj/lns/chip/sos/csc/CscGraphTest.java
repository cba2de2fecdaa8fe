/*
 * Exercises the csc graph end to end. Each test builds a ServiceSite around a ChipInfo whose home
 * holds a site.zip, adds widgets, scripts or csc definitions, and then builds a fresh graph and
 * sends frames through one wire of its input pin. Urls under /website reach static files from the
 * zip's /site folder, widgets registered by path, script pages registered under $.cj.jss.csc keys,
 * and the csc lookup service. Failures arrive as CircuitException statuses, which the status
 * helper reads.
 */
package cj.lns.chip.sos.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cj.studio.ecm.ChipInfo;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.ServiceSite;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.graph.IPlug;
import cj.studio.ecm.graph.IWirePin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.script.ScriptException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class CscGraphTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A module home whose zip holds the site under /site, with the given settings. */
	ServiceSite site(String... settings) throws IOException {
		File home = tmp.newFolder();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(home, "site.zip")))) {
			// The array holds entry name and content pairs; other/b.txt lies outside /site, so the
			// traversal case can show it stays unreachable.
			String[] files = { "site/index.html", "<p>welcome</p>", "site/css/a.css", "a{}", "site/404.html",
					"<p>lost</p>", "other/b.txt", "outside the site" };
			for (int i = 0; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(files[i]));
				zip.write(files[i + 1].getBytes());
			}
		}
		Properties p = new Properties();
		p.setProperty("home.dir", home.getPath());
		p.setProperty("assembly.fileName", "site.zip");
		// resource.resource roots served files at /site in the zip, site.httpdocument names html
		// as the page extension, and site.mimes maps extensions to types as comma-separated
		// ext:type pairs.
		p.setProperty("resource.resource", "/site");
		p.setProperty("site.httpdocument", "html");
		p.setProperty("site.mimes", "css:text/css,html:text/html");
		// Extra settings come as name and value pairs and override the defaults above.
		for (int i = 0; i < settings.length; i += 2) {
			p.setProperty(settings[i], settings[i + 1]);
		}
		ServiceSite site = new ServiceSite();
		site.addService(IChipInfo.class.getName(), new ChipInfo(p));
		return site;
	}

	static IWirePin wire(ServiceSite site) {
		// initGraph reads its settings and services from the site, so every service must be added
		// before wire() is called.
		CscGraph graph = new CscGraph() {
		};
		graph.initGraph(site);
		return graph.in("input").newWire("visitor-wire");
	}

	static Circuit get(IWirePin wire, Frame frame) throws CircuitException {
		Circuit c = new Circuit();
		wire.flow(frame, c);
		return c;
	}

	static String body(IWirePin wire, String url) throws CircuitException {
		// The frame's request line holds method, url and protocol; readFully drains the content,
		// so it can be read only once.
		return new String(get(wire, new Frame("get " + url + " http/1.1")).content().readFully());
	}

	static String status(IWirePin wire, String url) {
		// Returns the status of the CircuitException the request must throw; a request that
		// succeeds fails the test.
		return assertThrows(CircuitException.class, () -> get(wire, new Frame("get " + url + " http/1.1"))).getStatus();
	}

	static Object script(String js) throws ScriptException {
		return new NashornScriptEngineFactory().getScriptEngine().eval(js);
	}

	@Test
	public void staticFilesAndTheWelcomePage() throws Exception {
		IWirePin wire = wire(site());
		Circuit c = get(wire, new Frame("get /website/css/a.css http/1.1"));
		assertEquals("a{}", new String(c.content().readFully()));
		assertEquals("text/css", c.contentType());
		// With site.welcome unset, a folder url answers the content of index.html.
		assertEquals("<p>welcome</p>", body(wire, "/website/"));
		assertEquals("404", status(wire, "/website/css/none.css"));
		// A path that climbs out of /site with .. answers 404 instead of the file it names.
		assertEquals("404", status(wire, "/website/css/../../other/b.txt"));
	}

	@Test
	public void errorPagesAnswerForTheirStatusOrDefault() throws Exception {
		// Both forms of site.errors are tried, a page for status 404 and a default page, with and
		// without a leading slash; site.welcome names a missing file, so /website/ ends in a 404.
		for (String errors : new String[] { "404:/404.html", "default:404.html" }) {
			IWirePin wire = wire(site("site.errors", errors, "site.welcome", "none.html"));
			Frame frame = new Frame("get /website/ http/1.1");
			assertEquals("<p>lost</p>", new String(get(wire, frame).content().readFully()));
			// The error page is served in place of the lost one, and the frame keeps the requested
			// url in its original-url head.
			assertEquals("/website/", frame.head("original-url"));
		}
	}

	@Test
	public void aWidgetAnswersItsPathAndReadsTheModuleFiles() throws Exception {
		ServiceSite site = site();
		site.addService("/hello", new CscWidget() {
			@Override
			public void flow(Frame frame, Circuit circuit, IPlug plug, CscWidgetContext ctx) {
				try {
					circuit.content().writeBytes((ctx.html("/index.html", "/res").body().html() + ctx.text("/css/a.css")).getBytes());
				} catch (CircuitException e) {
					// flow declares no checked exception, so the failure is rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("<p>welcome</p>a{}", body(wire(site), "/website/hello/"));
	}

	@Test
	public void scriptPagesAnswerThroughTheirFlow() throws Exception {
		ServiceSite site = site();
		// A script key maps to a url by its dotted name, e.g. $.cj.jss.csc.docs.page answers
		// /website/docs/page.html, and its flow reads query parameter q, so q=1 writes "js 1".
		site.addService("$.cj.jss.csc.docs.page",
				script("({flow: function(f, c, plug, ctx) { c.content().writeBytes(('js ' + f.parameter('q')).getBytes()) }})"));
		site.addService("$.cj.jss.csc.noflow", script("({})"));
		site.addService("$.cj.jss.csc.broken", script("({flow: function() { throw 'broken' }})"));
		IWirePin wire = wire(site);
		assertEquals("js 1", body(wire, "/website/docs/page.html?q=1"));
		// A script without flow and a flow that throws both answer 503; /website/broken is reached
		// without the .html suffix.
		assertEquals("503", status(wire, "/website/noflow.html"));
		assertEquals("503", status(wire, "/website/broken"));
	}

	@Test
	public void visitorsShareAContextOnTheirWire() throws Exception {
		ServiceSite site = site();
		site.addService("/count", new CscWidget() {
			@Override
			public void flow(Frame frame, Circuit circuit, IPlug plug, CscWidgetContext ctx) {
				// Attributes are kept per visitor on the wire, so ann counts 1 then 2 while bob
				// starts at 1 between her two requests.
				Integer n = (Integer) ctx.visitor().attr("n");
				ctx.visitor().attr("n", n == null ? 1 : n + 1);
				circuit.content().writeBytes((ctx.visitor().getVisitor() + ctx.visitor().attr("n")).getBytes());
			}
		});
		IWirePin wire = wire(site);
		String[] expected = { "ann1", "bob1", "ann2" };
		String[] visitors = { "ann", "bob", "ann" };
		for (int i = 0; i < visitors.length; i++) {
			Frame frame = new Frame("get /website/count http/1.1");
			// The visitor is named by the csc visitor head, set on a new frame for each request.
			frame.head(CscVisitorManager.KEY_FRAMEHEAD_CSC_VISITOR, visitors[i]);
			assertEquals(expected[i], new String(get(wire, frame).content().readFully()));
		}
	}

	/**
	 * Builds a csc definition map: module_home is left out when null, selectKey1 points at the
	 * script key, and head carries the csc description.
	 */
	static ICsc csc(String moduleHome, Map<String, Object> head) {
		HashMap<String, Object> def = new HashMap<>();
		if (moduleHome != null) {
			def.put("module_home", moduleHome);
		}
		def.put("module_name", "csc");
		def.put("selectKey1", "$.cj.jss.csc.docs.page");
		def.put("head", head);
		return () -> def;
	}

	@Test
	public void lookupListsEveryCscAndAnIncompleteOneStopsTheBuild() throws Exception {
		ServiceSite site = site();
		Map<String, String> cscHead = new HashMap<>();
		cscHead.put("title", "Docs");
		cscHead.put("type", "page");
		cscHead.put("usage", "reads docs");
		// Registered under the script key plus .csc, the definition is listed with key docs.page,
		// the $.cj.jss.csc. prefix removed, and with title, type and usage from its csc head.
		site.addService("$.cj.jss.csc.docs.page.csc", csc("/m", Map.of("csc", cscHead)));
		assertEquals("[{\"title\":\"Docs\",\"type\":\"page\",\"usage\":\"reads docs\",\"key\":\"docs.page\"}]",
				body(wire(site), "/website/csc/lookup.service"));

		// A definition without module_home, or one whose head lacks csc, makes building a graph
		// throw EcmException; the second add replaces the first under the same key.
		site.addService("no-home", csc(null, Map.of("csc", cscHead)));
		assertThrows(EcmException.class, () -> wire(site));
		site.addService("no-home", csc("/m", Map.of()));
		assertThrows(EcmException.class, () -> wire(site));
	}
}
