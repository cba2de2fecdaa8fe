/*
 * Answers the remote add call by writing the decimal sum of two long operands into a new
 * RemoteResult. Operands carries the annotated request parameters, and add reads its fields
 * directly. The result's content type is text/plain, as given on the method annotation.
 */
package example;

import cj.lns.chip.sos.service.framework.IRemoteParameters;
import cj.lns.chip.sos.service.framework.IRemoteService;
import cj.lns.chip.sos.service.framework.RemoteResult;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteMethod;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteParameter;
import cj.lns.chip.sos.service.framework.annotation.CjRemoteService;
import cj.studio.ecm.annotation.CjService;
import cj.studio.ecm.graph.CircuitException;

/** The sample module's remote service. */
@CjService(name = "/calc")
@CjRemoteService(usage = "a calculator")
public class Calc implements IRemoteService {
	/**
	 * Parameter holder for add: a and b are required and the token is optional; the cjtoken pair
	 * of methods is how the parameters interface reaches the token field.
	 */
	public static class Operands implements IRemoteParameters {
		@CjRemoteParameter(must = false, usage = "token")
		String cjtoken;
		@CjRemoteParameter(must = true, usage = "first operand")
		long a;
		@CjRemoteParameter(must = true, usage = "second operand")
		long b;

		public String cjtoken() {
			return cjtoken;
		}

		public void cjtoken(String token) {
			cjtoken = token;
		}
	}

	@CjRemoteMethod(usage = "adds a and b", returnUsage = "the sum", returnContentType = "text/plain")
	public RemoteResult add(Operands p) throws CircuitException {
		RemoteResult result = new RemoteResult();
		// The sum uses long arithmetic, so it wraps past Long.MAX_VALUE; getBytes uses the
		// platform charset, e.g. a=2, b=3 writes the single byte "5".
		result.content().writeBytes(String.valueOf(p.a + p.b).getBytes());
		return result;
	}
}
