/*
 * Resource context for one request, carrying the visitor context, which is null when the request
 * names no visitor.
 */
package cj.lns.chip.sos.csc;

import cj.lns.chip.sos.website.ResourceContext;

public class CscWidgetContext extends ResourceContext {
	CscVisitorContext visitor;

	public CscWidgetContext(String home, String resourceDir, CscVisitorContext visitor) {
		super(home, resourceDir);
		this.visitor = visitor;
	}

	public CscVisitorContext visitor() {
		return visitor;
	}

}
