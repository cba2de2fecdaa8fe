package cj.studio.ecm.plugins;

/**
 * Supplies per-plugin data for onPluginLoaded. It is consulted only when load listeners exist.
 */
public interface IAssemblyPlugAttach {
	/**
	 * 插件加装的附加实例
	 * 
	 * @param assemblyId
	 * @return
	 */
	Object attach(String assemblyId);
}
