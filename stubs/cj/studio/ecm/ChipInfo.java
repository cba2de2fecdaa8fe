/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

import java.util.Properties;

/** A module's chip info over properties; a resource prop "x" is the property "resource.x". */
public class ChipInfo implements IChipInfo {
	private final Properties props;

	public ChipInfo(Properties props) {
		this.props = props;
	}

	@Override
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	@Override
	public String getResourceProp(String key) {
		return props.getProperty("resource." + key);
	}
}
