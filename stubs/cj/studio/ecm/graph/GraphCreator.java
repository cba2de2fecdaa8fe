/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class GraphCreator {
	private IServiceSite site;
	private String acceptProtocol;
	private final Map<String, ICablePin> pins = new HashMap<>();

	protected abstract IProtocolFactory newProtocol();

	protected abstract ISink createSink(String sink);

	void init(IServiceSite site, String acceptProtocol) {
		this.site = site;
		this.acceptProtocol = acceptProtocol;
		newProtocol();
	}

	public IServiceSite site() {
		return site;
	}

	ICablePin pin(String name) {
		return pins.get(name);
	}

	public ICablePin newCablePin(String name, Access access) {
		ICablePin pin = new CablePin();
		pins.put(name, pin);
		return pin;
	}

	private class CablePin implements ICablePin {
		private final List<ICablePinEvent> events = new ArrayList<>();

		@Override
		public void onEvent(ICablePinEvent e) {
			events.add(e);
		}

		@Override
		public IWirePin newWire(String name) {
			IWirePin wire = new WirePin();
			for (ICablePinEvent e : events) {
				e.onNewWired(this, name, wire);
			}
			return wire;
		}
	}

	private class WirePin implements IWirePin, IPlug {
		private final Map<String, ISink> sinks = new LinkedHashMap<>();

		@Override
		public void plugLast(String name, ISink sink) {
			sinks.put(name, sink);
		}

		@Override
		public void flow(Frame frame, Circuit circuit) throws CircuitException {
			if (!frame.protocol().matches(acceptProtocol)) {
				throw new CircuitException("503", "protocol not accepted: " + frame.protocol());
			}
			for (ISink sink : sinks.values()) {
				sink.flow(frame, circuit, this);
			}
		}

		@Override
		public IServiceSite site() {
			return site;
		}

		@Override
		public IChipInfo chipInfo() {
			return (IChipInfo) site.getService(IChipInfo.class.getName());
		}
	}
}
