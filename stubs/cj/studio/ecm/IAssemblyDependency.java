/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

public interface IAssemblyDependency {
	IChipInfo current();

	String assemblyHome();

	String assemblyGuid();

	void dependency(Assembly child);

	IAssembly assembly();
}
