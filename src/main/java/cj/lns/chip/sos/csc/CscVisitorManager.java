/*
 * Keeps visitor contexts by name in a HashMap with no locking, creating them on first sight and
 * stamping the visit time on each access through visit or addVisitor.
 */
package cj.lns.chip.sos.csc;

import java.util.HashMap;
import java.util.Map;

public class CscVisitorManager {
	public static final String KEY_FRAMEHEAD_CSC_VISITOR = "csc-visitor";
	protected Map<String, CscVisitorContext> visitors;

	public CscVisitorManager() {
		visitors = new HashMap<>();
	}

	public boolean containsVisitor(String visitor) {
		return visitors.containsKey(visitor);
	}

	/**
	 * Expects a known name; an unknown one leaves ctx null and the time update throws.
	 */
	public CscVisitorContext visit(String visitor) {
		CscVisitorContext ctx = visitors.get(visitor);
		ctx.setLastVisitTime(System.currentTimeMillis());
		return ctx;
	}

	public CscVisitorContext getVisitor(String visitor) {
		return visitors.get(visitor);
	}

	public CscVisitorContext addVisitor(String visitor) {
		CscVisitorContext ctx = new CscVisitorContext(visitor);
		ctx.setLastVisitTime(System.currentTimeMillis());
		visitors.put(visitor, ctx);
		return ctx;
	}

}
