package cj.studio.ecm.plugins;

import cj.studio.ecm.IAssembly;
import cj.studio.ecm.IChipInfo;

import java.util.List;

/**
 * Looked up in each plugin's workbin rather than registered on the host.
 */
public interface IAssemblyPluginLoadEvent {
	/**
	 * 当前装载的插件和它的附加实例（如果需要附加）
	 * 
	 * @param current
	 * @param attachData
	 */
	void onPluginLoaded(IChipInfo current, Object attachData);
	/**
	 * 当整个平台都加载完成后执行。
	 * @param current
	 * @param childs
	 */
	void onPlatformLoaded(IChipInfo current, List<IAssembly> childs);
}
