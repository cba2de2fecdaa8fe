package cj.studio.ecm.plugins;

import cj.studio.ecm.IAssembly;
import cj.studio.ecm.IAssemblyDependency;

/**
 * Fires once for each plugin linked during startup loading, not on install.
 */
public interface IPluginDependencyEvent {
	/**
	 * 当依赖关系确定后触发
	 * 
	 * @param root
	 * @param child
	 * @param parent
	 */
	void onDependency(IAssemblyDependency root, IAssembly child, IAssembly parent);
}
