/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

public interface IWorkbin {
	String getProperty(String key);

	<T> ServiceCollection<T> part(Class<T> type);
}
