/*
 * Contract for a category of apps: it is initialised with the website module, then lists a
 * subject's apps or finds one app by id.
 */
package cj.lns.chip.sos.website;

import cj.lns.chip.sos.website.framework.IServiceosWebsiteModule;
import cj.lns.chip.sos.website.framework.IServicewsContext;
import cj.lns.chip.sos.website.framework.ISubject;

import java.util.List;

public interface IAppProvider {
	String category();

	void init(IServiceosWebsiteModule website);

	List<AppSO> getApps(ISubject subject, IServicewsContext context);

	AppSO findApp(ISubject subject, String appId);

}
