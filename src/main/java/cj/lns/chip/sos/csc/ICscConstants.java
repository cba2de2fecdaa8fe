/*
 * Protocol constants for the graph, declaring the CSC/1.0 status message.
 */
package cj.lns.chip.sos.csc;

import cj.studio.ecm.graph.CjStatusDef;
import cj.studio.ecm.graph.IConstans;

public interface ICscConstants extends IConstans {

	@CjStatusDef(message = "CSC/1.0")
	String PROTOCAL = "protocol";

}
