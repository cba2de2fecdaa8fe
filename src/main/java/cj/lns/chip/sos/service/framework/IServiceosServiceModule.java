/*
 * Module whose site is narrowed to the provider that supplies persistence factories.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.annotation.CjExotericalType;
import cj.studio.ecm.plugins.moduleable.IModule;

@CjExotericalType
public interface IServiceosServiceModule extends IModule {
	@Override
	public IServiceosModuleServiceProvider site();
}
