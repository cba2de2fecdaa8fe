/*
 * Renders the hello page: it loads /hello.html through the widget context with "/?v=1.0" as the
 * plugin-link prefix, then writes the page's outer HTML into the circuit as UTF-8 text/html.
 */
package example;

import cj.lns.chip.sos.csc.CscWidget;
import cj.lns.chip.sos.csc.CscWidgetContext;
import cj.studio.ecm.annotation.CjService;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.graph.IPlug;

import java.nio.charset.StandardCharsets;

/** The sample module's widget: its page composed, its plugin links given a version query. */
@CjService(name = "/hello")
public class HelloWidget extends CscWidget {
	@Override
	public void flow(Frame frame, Circuit circuit, IPlug plug, CscWidgetContext ctx) {
		try {
			String html = ctx.html("/hello.html", "/?v=1.0").outerHtml();
			circuit.contentType("text/html");
			circuit.content().writeBytes(html.getBytes(StandardCharsets.UTF_8));
		} catch (CircuitException e) {
			circuit.status(e.getStatus());
			circuit.message(e.getMessage());
		}
	}
}
