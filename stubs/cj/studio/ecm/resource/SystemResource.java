/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.resource;

/** A class loader that knows the file its classes come from. */
public class SystemResource extends ClassLoader implements IResource {
	private final String resourcefile;

	public SystemResource(String resourcefile, ClassLoader parent) {
		super(parent);
		this.resourcefile = resourcefile;
	}

	@Override
	public String getResourcefile() {
		return resourcefile;
	}
}
