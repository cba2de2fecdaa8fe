/*
 * Declares a plugin host that loads, installs, stops, disables and removes plugin assemblies keyed
 * by assembly id. It also resolves a plugin or its direct children and accepts dependency and
 * framework-ready listeners. IDisposable adds a dispose step, and AssemblyPlugins implements it.
 */
package cj.studio.ecm.plugins;

import cj.studio.ecm.IAssembly;
import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.IServiceSite;
import cj.ultimate.IDisposable;

import java.util.List;

public interface IAssemblyPlugins extends IDisposable {
	public static final String KEY_ASSEMBLY_PLUGIN = "$.cj.lns.chip.sos.service.AssemblyPlugins";

	public String rootAssemblyId();
	public String rootAssemblyHome();

	public void setAttach(IAssemblyPlugAttach attach);

	public void forbidden(String assemblyId);

	public void loadPlugins(IServiceSite site);

	public void stopPlugins();

	public void installPlugin(String file);

	public void uninstallPlugin(String theAssemblyId);

	public IAssembly find(String pluginAssemblyId);

	public List<IAssembly> findChilds(String parentAssemblyId);

	public String[] enumPluginAssemblyId();

	public void print(StringBuffer sb);

	public void addDependencyEvent(IPluginDependencyEvent e);

	IChipInfo chipInfo();
	
	void addPluginFrameworkReadyEvent(IPluginFrameworkReadyEvent e);
}
