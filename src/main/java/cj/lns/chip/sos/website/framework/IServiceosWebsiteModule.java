/*
 * Marks a module whose site() is narrowed to return the serviceos module service provider instead
 * of the general one.
 */
package cj.lns.chip.sos.website.framework;

import cj.studio.ecm.annotation.CjExotericalType;
import cj.studio.ecm.plugins.moduleable.IModule;

@CjExotericalType
public interface IServiceosWebsiteModule extends IModule {
    @Override
    IServiceosModuleServiceProvider site();
}
