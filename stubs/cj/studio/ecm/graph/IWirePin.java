/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;

public interface IWirePin {
	void plugLast(String name, ISink sink);

	/** For the host: flows the frame through the plugged sinks in order. */
	void flow(Frame frame, Circuit circuit) throws CircuitException;
}
