/*
 * Entry-point activator that builds the assembly plugin root, links it to the first registered
 * module container, publishes it as a site service and loads plugins; inactivate stops and
 * disposes the root and then the container. Subclasses customise loading through loadPluginsBefore
 * and loadPluginsAfter.
 */
package cj.studio.ecm.plugins;

import cj.studio.ecm.CJSystem;
import cj.studio.ecm.IEntryPointActivator;
import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.ServiceCollection;
import cj.studio.ecm.context.IElement;
import cj.studio.ecm.plugins.moduleable.IModuleContainer;

public abstract class AssemblyPluginActivator implements IEntryPointActivator {

	@Override
	public void activate(IServiceSite site, IElement args) {
		try {
			// If a subclass hook returns null, a fresh AssemblyPlugins is used instead.
			IAssemblyPlugins root = loadPluginsBefore(site);
			if (root == null) {
				root = new AssemblyPlugins();
			}

			IModuleContainer container = getModuleContainer(site);
			if (container != null) {
				root.addDependencyEvent(container);
				root.addPluginFrameworkReadyEvent(container);
			}
			// Registered under KEY_ASSEMBLY_PLUGIN before loadPlugins, so it is already visible as
			// a service while loading; inactivate looks it up by this key.
			site.addService(IAssemblyPlugins.KEY_ASSEMBLY_PLUGIN, root);
			root.loadPlugins(site);
			loadPluginsAfter(root, site);
		} catch (Exception e) {
			// Failures are logged with only their message and then rethrown unchanged.
			CJSystem.current().environment().logging().error(getClass(), e.getMessage());
			throw e;
		}
	}

	/**
	 * Picks the first IModuleContainer service, or returns null when none is registered.
	 */
	protected IModuleContainer getModuleContainer(IServiceSite site) {
		ServiceCollection<IModuleContainer> col = site.getServices(IModuleContainer.class);
		if (!col.isEmpty()) {
			return col.get(0);
		}
		return null;
	}

	protected void loadPluginsAfter(IAssemblyPlugins root, IServiceSite site) {
	}

	protected IAssemblyPlugins loadPluginsBefore(IServiceSite site) {
		return new AssemblyPlugins();
	}

	@Override
	public void inactivate(IServiceSite site) {
		IAssemblyPlugins root = (IAssemblyPlugins) site.getService(IAssemblyPlugins.KEY_ASSEMBLY_PLUGIN);
		// Nothing happens if no root is registered under the key.
		if (root != null) {
			try {
				root.stopPlugins();
				root.dispose();
				IModuleContainer container = getModuleContainer(site);
				if (container != null) {
					container.dispose();
				}
			} catch (Exception e) {
				CJSystem.current().environment().logging().error(getClass(), e);
				throw e;
			}
		}
	}

}
