/*
 * Contract for a category of menus: it is initialised with the website module, then lists a
 * subject's menus or finds one menu by id.
 */
package cj.lns.chip.sos.website;

import cj.lns.chip.sos.website.framework.IServiceosWebsiteModule;
import cj.lns.chip.sos.website.framework.ISubject;

import java.util.List;

public interface IMenuProvider {
	String category();

	void init(IServiceosWebsiteModule website);

	List<MenuSO> getMenus(ISubject subject);

	MenuSO findMenu(ISubject subject, String menuId);

}
