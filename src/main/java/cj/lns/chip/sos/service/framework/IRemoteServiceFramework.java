/*
 * Sink that loads all remote services from a service site and exposes the container that holds
 * them.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.graph.ISink;

/**
 * 远程服务的框架
 *
 */
public interface IRemoteServiceFramework extends ISink {
	/**
	 * 加载所有的服务
	 * 
	 * @param site
	 */
	void load(IServiceSite site);

	IRemoteServiceContainer container();

	boolean isLoaded();
}
