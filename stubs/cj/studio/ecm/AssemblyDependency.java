/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

/** The module's own assembly, the root its plugins depend on. */
public class AssemblyDependency implements IAssemblyDependency {
	private final Assembly assembly;
	private final IChipInfo info;

	public AssemblyDependency(Assembly assembly, IChipInfo info) {
		this.assembly = assembly;
		this.info = info;
	}

	@Override
	public IChipInfo current() {
		return info;
	}

	@Override
	public String assemblyHome() {
		return assembly.home();
	}

	@Override
	public String assemblyGuid() {
		return assembly.getGuid();
	}

	@Override
	public void dependency(Assembly child) {
		child.dependency(assembly);
	}

	@Override
	public IAssembly assembly() {
		return assembly;
	}
}
