/*
 * Supplies the graph's protocol definitions and its sinks, and listens on the input pin so each
 * new wire gets a CscController plugged last. One SiteConfig and one CscFactory are created per
 * creator and shared by every controller. Each controller gets its own CscVisitorManager, so
 * visitors are tracked per wire.
 */
package cj.lns.chip.sos.csc;

import cj.studio.ecm.graph.AnnotationProtocolFactory;
import cj.studio.ecm.graph.GraphCreator;
import cj.studio.ecm.graph.ICablePin;
import cj.studio.ecm.graph.ICablePinEvent;
import cj.studio.ecm.graph.IProtocolFactory;
import cj.studio.ecm.graph.ISink;
import cj.studio.ecm.graph.IWirePin;
import cj.studio.ecm.net.web.SiteConfig;

public class CscGraphCreator extends GraphCreator implements ICablePinEvent {
	SiteConfig sc;
	CscFactory factory;

	public CscGraphCreator() {
		sc = new SiteConfig();
		factory = new CscFactory();
	}

	public CscFactory getFactory() {
		return factory;
	}

	@Override
	protected IProtocolFactory newProtocol() {
		// Protocol constants come from the annotations on ICscConstants.
		return AnnotationProtocolFactory.factory(ICscConstants.class);
	}

	@Override
	protected ISink createSink(String sink) {
		// Only cscController is known; any other sink name yields null.
		if ("cscController".equals(sink)) {
			return createCscController();
		}

		return null;
	}

	protected CscController createCscController() {
		CscVisitorManager manager = createCscVisitorManager();
		return new CscController(manager, sc, factory);
	}

	protected CscVisitorManager createCscVisitorManager() {
		return new CscVisitorManager();
	}

	@Override
	public void onNewWired(ICablePin owner, String name, IWirePin wire) {
		wire.plugLast("cscController", createSink("cscController"));
	}

	@Override
	public void onDestoringWired(ICablePin owner, String name, IWirePin wire) {

	}

	@Override
	public void onDestoryWired(ICablePin owner, String name, IWirePin wire) {

	}

}
