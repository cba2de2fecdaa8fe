/*
 * Contract for a category of portlets: it is initialised with the website module, then lists a
 * subject's portlets or finds one by id.
 */
package cj.lns.chip.sos.website;

import cj.lns.chip.sos.website.framework.IServiceosWebsiteModule;
import cj.lns.chip.sos.website.framework.ISubject;

import java.util.List;

public interface IPortletProvider {
	String category();

	void init(IServiceosWebsiteModule website);

	List<PortletSO> getPortlets(ISubject subject);

	PortletSO findPortlet(ISubject subject, String portletId);

}
