/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

import cj.studio.ecm.IServiceSite;

import java.util.HashMap;
import java.util.Map;

public abstract class Graph {
	private IServiceSite site;
	private GraphCreator creator;
	private final Map<String, Object> options = new HashMap<>();

	protected abstract String defineAcceptProptocol();

	protected abstract GraphCreator newCreator();

	protected abstract void build(GraphCreator c);

	/** For the host: builds the graph on the module's site. */
	public void initGraph(IServiceSite site) {
		this.site = site;
		creator = newCreator();
		creator.init(site, defineAcceptProptocol());
		build(creator);
	}

	public IServiceSite site() {
		return site;
	}

	protected void options(String key, Object value) {
		options.put(key, value);
	}

	public Object options(String key) {
		return options.get(key);
	}

	/** For the host: the cable pin the graph made under that name, e.g. "input". */
	public ICablePin in(String name) {
		return creator.pin(name);
	}
}
