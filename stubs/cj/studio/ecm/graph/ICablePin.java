/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

public interface ICablePin {
	void onEvent(ICablePinEvent e);

	/** For the host: opens a wire of that name, which fires onNewWired. */
	IWirePin newWire(String name);
}
