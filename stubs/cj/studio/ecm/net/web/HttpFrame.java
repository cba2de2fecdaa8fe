/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.net.web;

import cj.studio.ecm.frame.Frame;

import java.util.HashMap;
import java.util.Map;

/** A frame with the HTTP session the host keeps for its visitor. */
public class HttpFrame extends Frame {
	private final Session session = new Session();

	public HttpFrame(String requestLine) {
		super(requestLine);
	}

	public Session session() {
		return session;
	}

	public static class Session {
		private final Map<String, Object> attributes = new HashMap<>();

		public Object attribute(String key) {
			return attributes.get(key);
		}

		public void attribute(String key, Object value) {
			attributes.put(key, value);
		}
	}
}
