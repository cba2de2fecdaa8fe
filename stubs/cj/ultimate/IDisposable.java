/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.ultimate;

public interface IDisposable {
	void dispose();
}
