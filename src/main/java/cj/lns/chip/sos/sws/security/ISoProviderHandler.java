/*
 * Callback returned by a provider's init; it receives the security site.
 */
package cj.lns.chip.sos.sws.security;

public interface ISoProviderHandler {
	void onCenterReady(ISecuritySite site);
}
