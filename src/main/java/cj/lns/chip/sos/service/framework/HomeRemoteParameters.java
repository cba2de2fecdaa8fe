/*
 * Parameter holder for the framework's home index; it carries only the optional cjtoken, through
 * the accessor pair the parameters interface needs.
 */
package cj.lns.chip.sos.service.framework;

import cj.lns.chip.sos.service.framework.annotation.CjRemoteParameter;

/**
 * The home index lists the services for anyone, so the token is optional.
 */
public class HomeRemoteParameters implements IRemoteParameters {
	@CjRemoteParameter(must = false, usage = "令牌")
	String cjtoken;

	@Override
	public String cjtoken() {
		return cjtoken;
	}

	@Override
	public void cjtoken(String token) {
		this.cjtoken = token;
	}
}
