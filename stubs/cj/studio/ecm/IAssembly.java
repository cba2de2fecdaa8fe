/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

public interface IAssembly {
	IWorkbin workbin();

	IAssemblyInfo info();

	void stop();

	String home();
}
