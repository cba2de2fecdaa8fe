/*
 * Callback invoked with the plugin host and service site after all plugins load.
 */
package cj.studio.ecm.plugins;

import cj.studio.ecm.IServiceSite;

public interface IPluginFrameworkReadyEvent {
	void onDone(IAssemblyPlugins plugsHost,IServiceSite site);
}
