/*
 * Contract for building the list of AppMenu entries from a security object, a subject and the
 * service workspace context.
 */
package cj.lns.chip.sos.website;

import cj.lns.chip.sos.sws.security.ISecurityObject;
import cj.lns.chip.sos.website.framework.IServicewsContext;
import cj.lns.chip.sos.website.framework.ISubject;

import java.util.List;

public interface IAppMenuLoader {
	List<AppMenu> load(ISecurityObject so, ISubject subject, IServicewsContext csc);
}
