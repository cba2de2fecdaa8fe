/*
 * Base for page handlers the controller runs when registered under the request path.
 */
package cj.lns.chip.sos.csc;

import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.IPlug;

public abstract class CscWidget {

	public abstract void flow(Frame frame, Circuit circuit, IPlug plug, CscWidgetContext ctx);

}
