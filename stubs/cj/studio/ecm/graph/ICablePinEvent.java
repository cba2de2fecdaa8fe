/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

public interface ICablePinEvent {
	void onNewWired(ICablePin owner, String name, IWirePin wire);

	void onDestoringWired(ICablePin owner, String name, IWirePin wire);

	void onDestoryWired(ICablePin owner, String name, IWirePin wire);
}
