/*
 * Query contract for ACLs by permission code and one or many resource ids, and a check of one
 * user's permission on a value id.
 */
package cj.lns.chip.sos.sws.security;

import cj.lns.chip.sos.website.framework.IServicewsContext;
import cj.studio.ecm.graph.CircuitException;

import java.util.List;

public interface IAclFinder {
	List<Acl> getAcls(String permissionCode, String resourceId, IServicewsContext context) throws CircuitException;

	boolean hasPermission(String permissionCode, String valueId, String userCode, IServicewsContext context)
			throws CircuitException;

	List<Acl> getAcls(String permissionCode, String[] resourceIds, IServicewsContext context) throws CircuitException;
}
