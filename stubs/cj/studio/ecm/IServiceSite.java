/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

public interface IServiceSite {
	Object getService(String name);

	<T> ServiceCollection<T> getServices(Class<T> type);

	void addService(String name, Object service);

	String getProperty(String key);
}
