/*
 * Loads and manages plugin assemblies that hang off a root assembly. loadPlugins(site) takes the
 * root dependency service from the site and walks the nested plugins folders, starting each plugin
 * file. Each plugin is wired to its parent, either the root or an earlier plugin, and its
 * listeners are fired. It then raises framework-ready and platform-loaded events. Every started
 * plugin is kept in map under its guid, and install, uninstall, forbidden, stop and dispose all
 * work on that map. Most methods read root, so loadPlugins must have set it first.
 */
package cj.studio.ecm.plugins;

import cj.studio.ecm.Assembly;
import cj.studio.ecm.AssemblyState;
import cj.studio.ecm.CJSystem;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.IAssembly;
import cj.studio.ecm.IAssemblyDependency;
import cj.studio.ecm.IAssemblyInfo;
import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.ServiceCollection;
import cj.ultimate.IClosable;
import cj.ultimate.util.FileHelper;
import cj.ultimate.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssemblyPlugins implements IAssemblyPlugins {
	IAssemblyDependency root;
	Map<String, IAssembly> map;
	/**
	 * Collects listeners from addDependencyEvent and from each started plugin's workbin, and is
	 * cleared only by dispose, so a listener hears about every plugin started after it was added.
	 */
	List<IPluginDependencyEvent> events;
	IAssemblyPlugAttach attach;
	List<IPluginFrameworkReadyEvent> frameworkEvents;

	public AssemblyPlugins() {
		map = new HashMap<>();
		events = new ArrayList<>();
		frameworkEvents = new ArrayList<>();
	}

	@Override
	public IChipInfo chipInfo() {

		return root.current();
	}
	@Override
	public void addPluginFrameworkReadyEvent(IPluginFrameworkReadyEvent e) {

		frameworkEvents.add(e);
	}

	@Override
	public void setAttach(IAssemblyPlugAttach attach) {

		this.attach = attach;
	}

	@Override
	public void dispose() {
		// Keys are copied to an array so closing assemblies never iterates over the live key set.
		String[] arr = map.keySet().toArray(new String[0]);
		for (String id : arr) {
			IAssembly a = map.get(id);
			((IClosable) a).close();
		}
		// After dispose, root is null, so any call that reads root fails until loadPlugins runs
		// again.
		root = null;
		map.clear();
		attach=null;
		events.clear();
		frameworkEvents.clear();
	}

	@Override
	public void forbidden(String assemblyId) {
		if (!map.containsKey(assemblyId)) {
			return;
		}
		// The plugin is removed from map and closed, but it is not stopped and its files stay on
		// disk, unlike uninstallPlugin.
		IAssembly a = map.remove(assemblyId);
		((IClosable) a).close();
	}

	@Override
	public void loadPlugins(IServiceSite site) {
		root = (IAssemblyDependency) site.getService("$.cj.studio.ecm.AssemblyDependency");
		// When the site has no dependency service, nothing is loaded and no events fire.
		if (root == null) {
			return;
		}
		String label = "plugins";
		loadPlugins(root.assemblyHome(), label, true);

		onLoaded(this, site);
	}

	/**
	 * Runs once the whole tree is loaded: first the framework-ready listeners, then each plugin's
	 * IAssemblyPluginLoadEvent services, which receive that plugin's direct children (an empty
	 * list if it has none).
	 */
	private void onLoaded(IAssemblyPlugins root, IServiceSite site) {
		if(!frameworkEvents.isEmpty()) {
			for(IPluginFrameworkReadyEvent e:frameworkEvents) {
				e.onDone(root,site);
			}
		}
		String[] set = root.enumPluginAssemblyId();
		for (String id : set) {
			IAssembly a = root.find(id);
			ServiceCollection<IAssemblyPluginLoadEvent> col = a.workbin().part(IAssemblyPluginLoadEvent.class);
			if (!col.isEmpty()) {
				List<IAssembly> childs = root.findChilds(id);
				for (IAssemblyPluginLoadEvent e : col) {
					e.onPlatformLoaded(root.chipInfo(), childs);
				}

			}
		}
	}

	/**
	 * For a plugin folder (isRoot false), this starts its .plugin files, skipping any whose
	 * chip.plugin.isForbidden property is "isForbidden", then recurses into each entry under
	 * parentHome/label; files in the root home itself are never started. For example,
	 * /app/plugins/A/a.plugin starts before /app/plugins/A/plugins/B/b.plugin, so B's plugin can
	 * depend on A's.
	 */
	private void loadPlugins(String parentHome, String label, boolean isRoot) {
		if (!isRoot) {
			File currPlug = new File(parentHome);
			File[] currFiles = currPlug.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {

					return name.endsWith(".plugin");
				}
			});

			if (currFiles != null) {
				for (File c : currFiles) {
					IAssemblyInfo info = null;
					try {
						info = Assembly.viewAssembly(c.getAbsolutePath());
					} catch (Exception e) {
						// A plugin file that cannot be viewed aborts the whole load with
						// EcmException.
						throw new EcmException(e);
					}
					if (!"isForbidden".equals(info.getProperty("chip.plugin.isForbidden"))) {
						startPlugin(c, true);
					}
				}
			}
		}
		File pluginsDir = new File(String.format("%s%s%s", parentHome, File.separator, label));
		if (!pluginsDir.exists()) {
			return;
		}
		// Every listed entry is recursed into; a plain file lists as null and has no plugins
		// subfolder, so its call does nothing.
		File[] plugins = pluginsDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {

				return dir.isDirectory();
			}
		});
		if (plugins != null) {
			for (File pluginHome : plugins) {
				loadPlugins(pluginHome.getAbsolutePath(), label, false);
			}
		}
	}

	/**
	 * isOverride decides a guid clash: true puts the new assembly in map and closes the old one,
	 * false closes the new one and keeps the old; both cases log a warning.
	 */
	private void startPlugin(File c, boolean isOverride) {
		Assembly child = Assembly.loadAssembly(c.getAbsolutePath());
		if (map.containsKey(child.getGuid())) {
			IAssembly old = map.get(child.getGuid());
			if (!isOverride) {
				child.close();
				String msg = String.format(
						"冲突，使用了已存在插件。原因：已存在插件：id:%s name:%s-version:%s. 要启动的插件：id:%s name:%s-version:%s",
						old.info().getGuid(), old.info().getName(), old.info().getVersion(), child.getGuid(),
						child.getName(), child.getVersion());
				CJSystem.current().environment().logging().warn(msg);
				return;
			} else {
				map.put(child.getGuid(), child);
				((IClosable) old).close();
				String msg = String.format(
						"冲突，覆盖了原插件。原插件：id:%s name:%s-version:%s. 新的插件：id:%s name:%s-version:%s",
						old.info().getGuid(), old.info().getName(), old.info().getVersion(), child.getGuid(),
						child.getName(), child.getVersion());
				CJSystem.current().environment().logging().warn(msg);
			}
		} else {
			map.put(child.getGuid(), child);
		}

		// dependencyId names the parent assembly; it must be either the root's guid or the guid of
		// a plugin already in map.
		String parentId = child.workbin().getProperty("chip.plugin.dependencyId");
		if (StringUtil.isEmpty(parentId)) {
			throw new EcmException(String.format("插件程序集中未指定依赖程序集的标识. %s", child.home()));
		}
		// Root-parented plugins attach through root.dependency; any other plugin needs its parent
		// already loaded, or EcmException is thrown, and is then started unless already active.
		if (root.assemblyGuid().equals(parentId)) {
			root.dependency(child);
			ServiceCollection<IPluginDependencyEvent> col = child.workbin().part(IPluginDependencyEvent.class);
			if (!col.isEmpty()) {
				// The child's own listeners are added before firing, so they also receive the
				// child's own dependency event.
				this.events.addAll(col.asList());
			}
			for (IPluginDependencyEvent e : this.events) {
				e.onDependency(root, child, root.assembly());
			}
		} else {
			IAssembly parent = map.get(parentId);
			if (parent == null) {
				throw new EcmException(String.format("不存在id为%s的插件,在当前插件:%s", parentId, child.fileName()));
			}
			child.dependency((Assembly) parent);
			if (child.state() != AssemblyState.actived) {
				child.start();
			}
			ServiceCollection<IPluginDependencyEvent> col = child.workbin().part(IPluginDependencyEvent.class);
			if (!col.isEmpty()) {
				this.events.addAll(col.asList());
			}
			for (IPluginDependencyEvent e : this.events) {
				e.onDependency(root, child, parent);
			}
		}

		// Attach data is computed once per child and shared by all its load listeners; an
		// exception from a listener is logged and rethrown, which skips the remaining listeners
		// and aborts the caller.
		ServiceCollection<IAssemblyPluginLoadEvent> events = child.workbin()
				.part(IAssemblyPluginLoadEvent.class);
		if (!events.isEmpty()) {
			Object attachData = null;
			if (attach != null) {
				attachData = attach.attach(child.getGuid());
			}
			for (IAssemblyPluginLoadEvent e : events) {
				try {
					e.onPluginLoaded(root.current(), attachData);
				} catch (Exception e1) {
					CJSystem.current().environment().logging().error(this.getClass(), e1);
					throw e1;
				}
			}
		}
	}

	@Override
	public void stopPlugins() {
		// Plugins are stopped but kept in map, so find and enumPluginAssemblyId still return them.
		String[] arr = map.keySet().toArray(new String[0]);
		for (String id : arr) {
			IAssembly a = map.get(id);
			a.stop();
		}
	}

	@Override
	public void installPlugin(String file) {
		if (!file.endsWith(".plugin")) {
			throw new EcmException(String.format("插件程序集必须使用.plugin扩展名. %s", file));
		}
		IAssemblyInfo info = Assembly.viewAssembly(file);
		String parentId = info.getProperty("chip.plugin.dependencyId");
		if (StringUtil.isEmpty(parentId)) {
			throw new EcmException(String.format("插件程序集中未指定依赖程序集的标识. %s", file));
		}
		if (!root.assemblyGuid().equals(parentId) && !map.containsKey(parentId)) {
			throw new EcmException(String.format("不存在父插件：%s,插件文件：%s", parentId, file));
		}
		File src = new File(file);
		String pluginFileName = src.getName();
		String pluginDir = "";
		Assembly child = null;
		if (root.assemblyGuid().equals(parentId)) {
			pluginDir = String.format("%s%splugins%s%s%s", root.assemblyHome(), File.separator, File.separator,
					pluginFileName, File.separator);
			File pf = new File(pluginDir);
			if (!pf.exists()) {
				pf.mkdirs();
			}
			FileHelper.copy(src, pluginDir);
			child = Assembly.loadAssembly(pluginDir);
			root.dependency(child);
		} else {
			IAssembly parent = map.get(parentId);
			pluginDir = String.format("%s%splugins%s%s%s", parent.home(), File.separator, File.separator,
					pluginFileName, File.separator);
			File pf = new File(pluginDir);
			if (!pf.exists()) {
				pf.mkdirs();
			}
			FileHelper.copy(src, pluginDir);
			child = Assembly.loadAssembly(pluginDir);
			child.dependency((Assembly) parent);
			if (child.state() != AssemblyState.actived) {
				child.start();
			}
		}
		// A plugin already loaded under the same guid is replaced and its old assembly closed.
		IAssembly old = map.put(child.getGuid(), child);
		if (old != null) {
			((IClosable) old).close();
		}

		ServiceCollection<IAssemblyPluginLoadEvent> events = child.workbin()
				.part(IAssemblyPluginLoadEvent.class);
		if (!events.isEmpty()) {
			Object attachData = null;
			if (attach != null) {
				attachData = attach.attach(child.getGuid());
			}
			for (IAssemblyPluginLoadEvent e : events) {
				try {
					e.onPluginLoaded(root.current(), attachData);
				} catch (Exception e1) {
					CJSystem.current().environment().logging().error(this.getClass(), e1);
					throw e1;
				}
			}
		}

	}

	@Override
	public void uninstallPlugin(String theAssemblyId) {
		if (!map.containsKey(theAssemblyId)) {
			CJSystem.current().environment().logging()
					.warn(String.format("要卸载的插件不存在。%s", theAssemblyId));
			return;
		}
		// Stops and closes the plugin, then deletes its home folder from disk; an unknown id only
		// logs a warning.
		IAssembly a = map.remove(theAssemblyId);
		a.stop();
		((IClosable) a).close();
		File home = new File(a.home());
		FileHelper.deleteDir(home);
	}

	@Override
	public String rootAssemblyId() {

		return root.assemblyGuid();
	}
	@Override
	public String rootAssemblyHome() {

		return root.assemblyHome();
	}
	@Override
	public IAssembly find(String pluginAssemblyId) {
		// The root's guid resolves to the root assembly, which is not stored in map, so
		// enumPluginAssemblyId never lists it.
		if (pluginAssemblyId.equals(root.assemblyGuid())) {
			return root.assembly();
		}
		return map.get(pluginAssemblyId);
	}

	@Override
	public List<IAssembly> findChilds(String parentAssemblyId) {
		List<IAssembly> list = new ArrayList<>();
		if (map.isEmpty()) {
			return list;
		}

		String[] arr = map.keySet().toArray(new String[0]);
		for (String key : arr) {
			IAssembly a = map.get(key);
			String pid = a.workbin().getProperty("chip.plugin.dependencyId");
			if (parentAssemblyId.equals(pid)) {
				list.add(a);
			}
		}
		return list;
	}

	@Override
	public String[] enumPluginAssemblyId() {
		return map.keySet().toArray(new String[0]);
	}

	@Override
	public void print(StringBuffer sb) {

	}

	@Override
	public void addDependencyEvent(IPluginDependencyEvent e) {
		this.events.add(e);

	}

}
