/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

import java.util.LinkedHashMap;
import java.util.Map;

/** The plain site a host fills: services by name; properties come from the chip info it holds. */
public class ServiceSite implements IServiceSite {
	private final Map<String, Object> services = new LinkedHashMap<>();

	@Override
	public Object getService(String name) {
		return services.get(name);
	}

	/** Every held service of that type, once each, in the order they were added. */
	@Override
	public <T> ServiceCollection<T> getServices(Class<T> type) {
		return ServiceCollection.of(services.values(), type);
	}

	@Override
	public void addService(String name, Object service) {
		services.put(name, service);
	}

	@Override
	public String getProperty(String key) {
		IChipInfo info = (IChipInfo) services.get(IChipInfo.class.getName());
		return info == null ? null : info.getProperty(key);
	}
}
