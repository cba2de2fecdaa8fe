/*
 * Runs AssemblyPluginActivator against a temporary module home filled with ".plugin" property
 * files. It then checks the exact order of logged events, the parent links and states of the
 * loaded assemblies, and the install, uninstall, forbid and find calls of the IAssemblyPlugins
 * left in the site. module() builds a fresh home, root assembly and site before each test, and
 * plugin() writes the files the activator finds. Recorders are made from each plugin's "services"
 * property, while Container goes into the site directly. Both write into the static log and linked
 * lists.
 */
package cj.studio.ecm.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cj.studio.ecm.Assembly;
import cj.studio.ecm.AssemblyDependency;
import cj.studio.ecm.AssemblyState;
import cj.studio.ecm.ChipInfo;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.IAssembly;
import cj.studio.ecm.IAssemblyDependency;
import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.ServiceSite;
import cj.studio.ecm.plugins.moduleable.IModuleContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssemblyPluginActivatorTest {
	/**
	 * Static because Recorder objects are made by reflection and have no link to the test
	 * instance. Each entry is a short string, so a whole run is compared with one assertEquals.
	 */
	static final List<String> log = new ArrayList<>();
	/**
	 * Holds the children passed to Container.onDependency, in order. Tests read it by index to
	 * check assemblies that can no longer be found.
	 */
	static final List<IAssembly> linked = new ArrayList<>();

	/**
	 * Must stay a public static class with a no-argument constructor, because
	 * Assembly.loadAssembly creates it from the class name in a plugin's "services" property.
	 */
	public static class Recorder implements IPluginDependencyEvent, IAssemblyPluginLoadEvent {
		@Override
		public void onDependency(IAssemblyDependency root, IAssembly child, IAssembly parent) {
			log.add("dep " + child.info().getGuid() + "<-" + parent.info().getGuid());
		}

		@Override
		public void onPluginLoaded(IChipInfo current, Object attachData) {
			// attachData comes from the attach function set in loadPluginsBefore, so plugin "a"
			// logs "loaded module data-a". "module" is the name in the ChipInfo built by module().
			log.add("loaded " + current.getProperty("name") + " " + attachData);
		}

		@Override
		public void onPlatformLoaded(IChipInfo current, List<IAssembly> childs) {
			List<String> ids = new ArrayList<>();
			for (IAssembly a : childs) {
				ids.add(a.info().getGuid());
			}
			log.add("platform " + ids);
		}
	}

	/**
	 * Makes onPluginLoaded fail, so loadAndInstallErrors can check that activation ends with a
	 * RuntimeException.
	 */
	public static class Thrower extends Recorder {
		@Override
		public void onPluginLoaded(IChipInfo current, Object attachData) {
			throw new IllegalStateException("listener failed");
		}
	}

	/**
	 * module() places this in the site rather than in a plugin file. It adds every linked child to
	 * linked and logs onDone and dispose.
	 */
	public static class Container implements IModuleContainer {
		@Override
		public void onDependency(IAssemblyDependency root, IAssembly child, IAssembly parent) {
			linked.add(child);
			log.add("container " + child.info().getGuid());
		}

		@Override
		public void onDone(IAssemblyPlugins plugsHost, IServiceSite site) {
			log.add("ready " + plugsHost.rootAssemblyId());
		}

		@Override
		public void dispose() {
			log.add("container disposed");
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File home;
	ServiceSite site;
	AssemblyPluginActivator activator = new AssemblyPluginActivator() {
		@Override
		protected IAssemblyPlugins loadPluginsBefore(IServiceSite site) {
			IAssemblyPlugins plugins = new AssemblyPlugins();
			plugins.setAttach(id -> "data-" + id);
			return plugins;
		}
	};

	/** Writes dir/guid.plugin; props are pairs of property name and value. */
	static File plugin(File dir, String guid, String... props) throws IOException {
		dir.mkdirs();
		// guid and name both take the guid argument. Extra pairs follow the defaults, and
		// Properties keeps the last value for a repeated key, so passing "services" overrides the
		// Recorder default.
		List<String> lines = new ArrayList<>(Arrays.asList("guid=" + guid, "name=" + guid, "version=1.0",
				"services=" + Recorder.class.getName()));
		// props needs an even count; an odd count fails on props[i + 1].
		for (int i = 0; i < props.length; i += 2) {
			lines.add(props[i] + "=" + props[i + 1]);
		}
		File f = new File(dir, guid + ".plugin");
		Files.write(f.toPath(), lines);
		return f;
	}

	/**
	 * Also called inside loadAndInstallErrors to get a new home and site for each bad case. The
	 * static lists are cleared because they outlive test instances.
	 */
	@Before
	public void module() throws IOException {
		log.clear();
		linked.clear();
		home = tmp.newFolder();
		// The empty "services" value means the root holds no listener. Because the file sits at
		// the top of home, its home() is home itself.
		File root = plugin(home, "root", "services", "");
		Properties p = new Properties();
		p.setProperty("name", "module");
		site = new ServiceSite();
		site.addService("$.cj.studio.ecm.AssemblyDependency",
				new AssemblyDependency(Assembly.loadAssembly(root.getPath()), new ChipInfo(p)));
		site.addService("container", new Container());
	}

	/**
	 * Returns null until activate has stored the plugins host, because module() never adds that
	 * key.
	 */
	IAssemblyPlugins plugins() {
		return (IAssemblyPlugins) site.getService(IAssemblyPlugins.KEY_ASSEMBLY_PLUGIN);
	}

	@Test
	public void activationLoadsLinksAndAnnouncesThePluginTree() throws IOException {
		// Builds the tree root <- a <- b, with b nested in a's plugins folder. c is marked
		// forbidden, so it appears neither in the log nor in the enumerated ids.
		plugin(new File(home, "plugins/a"), "a", "chip.plugin.dependencyId", "root");
		plugin(new File(home, "plugins/a/plugins/b"), "b", "chip.plugin.dependencyId", "a");
		plugin(new File(home, "plugins/c"), "c", "chip.plugin.dependencyId", "root", "chip.plugin.isForbidden",
				"isForbidden");
		activator.activate(site, null);
		// The whole order is asserted, including "dep b<-a" twice and both platform entries after
		// "ready root". Reordering the linking, event and done steps breaks this check.
		assertEquals(Arrays.asList("container a", "dep a<-root", "loaded module data-a", "container b", "dep b<-a",
				"dep b<-a", "loaded module data-b", "ready root", "platform [b]", "platform []"), log);
		IAssemblyPlugins plugins = plugins();
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(plugins.enumPluginAssemblyId()));
		assertSame(((Assembly) plugins.find("a")), ((Assembly) plugins.find("b")).parent());
		assertEquals(AssemblyState.actived, ((Assembly) plugins.find("b")).state());

		activator.inactivate(site);
		// linked.get(1) is b, which inactivate closes; the container's dispose is the last entry
		// logged.
		assertEquals(AssemblyState.closed, ((Assembly) linked.get(1)).state());
		assertEquals("container disposed", log.get(log.size() - 1));
	}

	@Test
	public void installUninstallForbidAndFind() throws IOException {
		plugin(new File(home, "plugins/a"), "a", "chip.plugin.dependencyId", "root");
		activator.activate(site, null);
		IAssemblyPlugins plugins = plugins();
		log.clear();
		plugins.installPlugin(plugin(tmp.newFolder(), "d", "chip.plugin.dependencyId", "root").getPath());
		plugins.installPlugin(plugin(tmp.newFolder(), "e", "chip.plugin.dependencyId", "a").getPath());
		assertEquals(Arrays.asList("loaded module data-d", "loaded module data-e"), log);
		// home() is the folder containing the .plugin file. So an install puts the file in a
		// folder named after it, under the parent's plugins folder: d under root gives
		// home/plugins/d.plugin/, and e under a gives home/plugins/a/plugins/e.plugin/.
		assertEquals(new File(home, "plugins/d.plugin").getAbsolutePath(), plugins.find("d").home());
		assertEquals(new File(home, "plugins/a/plugins/e.plugin").getAbsolutePath(), plugins.find("e").home());
		assertEquals(AssemblyState.actived, ((Assembly) plugins.find("e")).state());
		assertEquals(2, plugins.findChilds("root").size());
		assertEquals("root", plugins.rootAssemblyId());
		assertEquals(home.getAbsolutePath(), plugins.rootAssemblyHome());
		assertEquals("root", plugins.find("root").info().getGuid());

		Assembly e = (Assembly) plugins.find("e");
		// Reinstalling a guid that is already loaded closes the old assembly and registers a new
		// object.
		plugins.installPlugin(plugin(tmp.newFolder(), "e", "chip.plugin.dependencyId", "a").getPath());
		assertEquals(AssemblyState.closed, e.state());
		assertNotSame(e, plugins.find("e"));

		Assembly d = (Assembly) plugins.find("d");
		plugins.uninstallPlugin("d");
		// Uninstall deletes the installed folder, closes the assembly and forgets its id. An
		// unknown id returns without throwing.
		assertFalse(new File(home, "plugins/d.plugin").exists());
		assertEquals(AssemblyState.closed, d.state());
		assertNull(plugins.find("d"));
		plugins.uninstallPlugin("unknown");
		Assembly a = (Assembly) plugins.find("a");
		plugins.forbidden("a");
		assertEquals(AssemblyState.closed, a.state());
	}

	@Test
	public void loadAndInstallErrors() throws IOException {
		// n has no dependency id, and u names a parent zzz that is never loaded; installing either
		// must throw EcmException.
		File noParent = plugin(tmp.newFolder(), "n");
		File unknownParent = plugin(tmp.newFolder(), "u", "chip.plugin.dependencyId", "zzz");
		activator.activate(site, null);
		IAssemblyPlugins plugins = plugins();
		assertThrows(EcmException.class, () -> plugins.installPlugin(noParent.getPath()));
		assertThrows(EcmException.class, () -> plugins.installPlugin(unknownParent.getPath()));
		File txt = new File(noParent.getParent(), "p.txt");
		// Asserted so the next install receives a file that really exists under its new name.
		assertTrue(noParent.renameTo(txt));
		assertThrows(EcmException.class, () -> plugins.installPlugin(txt.getPath()));

		// Three plugins that must make activate fail: one with no dependency id, one with an
		// unknown parent, and one with a Thrower listener. Calling module() first gives each a
		// fresh home, so the previous bad plugin is gone.
		for (String[] bad : new String[][] { {}, { "chip.plugin.dependencyId", "zzz" },
				{ "chip.plugin.dependencyId", "root", "services", Thrower.class.getName() } }) {
			module();
			plugin(new File(home, "plugins/bad"), "bad", bad);
			assertThrows(RuntimeException.class, () -> activator.activate(site, null));
		}
	}

	@Test
	public void aSecondPluginWithALoadedGuidReplacesTheFirst() throws IOException {
		plugin(new File(home, "plugins/x1"), "x", "chip.plugin.dependencyId", "root");
		plugin(new File(home, "plugins/x2"), "x", "chip.plugin.dependencyId", "root");
		activator.activate(site, null);
		// Both plugins named x are linked. The one linked first ends up closed, and find returns
		// the later one.
		assertEquals(2, linked.size());
		assertEquals(AssemblyState.closed, ((Assembly) linked.get(0)).state());
		assertSame(linked.get(1), plugins().find("x"));
		assertNotSame(linked.get(0), linked.get(1));
		assertNull(plugins().find("y"));
	}
}
