/*
 * Gives, for a site id, its security object providers keyed by string.
 */
package cj.lns.chip.sos.sws.security;

import java.util.Map;

public interface ISecuritySite {

	Map<String, ISecurityObjectProvider> resourceProviders(String swsId);

}
