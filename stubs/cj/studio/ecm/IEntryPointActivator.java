/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

import cj.studio.ecm.context.IElement;

public interface IEntryPointActivator {
	void activate(IServiceSite site, IElement args);

	void inactivate(IServiceSite site);
}
