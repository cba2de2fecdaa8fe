/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.plugins.moduleable;

import cj.studio.ecm.plugins.IPluginDependencyEvent;
import cj.studio.ecm.plugins.IPluginFrameworkReadyEvent;
import cj.ultimate.IDisposable;

public interface IModuleContainer extends IPluginDependencyEvent, IPluginFrameworkReadyEvent, IDisposable {
}
