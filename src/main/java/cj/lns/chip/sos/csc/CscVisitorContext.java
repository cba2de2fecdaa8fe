/*
 * Holds per-visitor state between requests: a free-form attribute map and the time of the last
 * visit, which CscVisitorManager sets on creation and on each visit.
 */
package cj.lns.chip.sos.csc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CscVisitorContext {
	public static final String KEY_THE = "$.csc.vistor.context";
	private String visitor;
	private long lastVisitTime;
	private Map<String, Object> attrs;

	public CscVisitorContext(String visitor) {
		this.visitor = visitor;
		attrs = new HashMap<>();
	}

	public void attr(String key, Object value) {
		attrs.put(key, value);
	}

	public Object attr(String key) {
		return attrs.get(key);
	}

	public boolean containsAttr(String key) {
		return attrs.containsKey(key);
	}

	/**
	 * Returns the map's live key view, so removing keys through it changes the attributes.
	 */
	public Set<String> enumAttr() {
		return attrs.keySet();
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public long getLastVisitTime() {
		return lastVisitTime;
	}

	public String getVisitor() {
		return visitor;
	}

}
