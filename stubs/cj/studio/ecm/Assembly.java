/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

import cj.ultimate.IClosable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An assembly read from a properties file (a ".plugin"): guid, name, version, any other property,
 * and "services", the class names its workbin holds, made once at load.
 */
public class Assembly implements IAssembly, IAssemblyInfo, IWorkbin, IClosable {
	private final File file;
	private final Properties props = new Properties();
	private final List<Object> services = new ArrayList<>();
	private Assembly parent;
	private AssemblyState state = AssemblyState.loaded;

	private Assembly(File file) {
		this.file = file;
		try (Reader r = new FileReader(file)) {
			props.load(r);
		} catch (IOException e) {
			throw new EcmException(e);
		}
	}

	/** Reads the info only; no service is made. */
	public static IAssemblyInfo viewAssembly(String file) {
		return new Assembly(new File(file));
	}

	/** A ".plugin" file, or a folder holding one. */
	public static Assembly loadAssembly(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			File[] plugins = f.listFiles((dir, name) -> name.endsWith(".plugin"));
			if (plugins == null || plugins.length == 0) {
				throw new EcmException("no .plugin file in " + path);
			}
			f = plugins[0];
		}
		Assembly a = new Assembly(f);
		for (String name : a.props.getProperty("services", "").split("\\s*,\\s*")) {
			if (name.isEmpty()) {
				continue;
			}
			try {
				a.services.add(Class.forName(name).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new EcmException(e);
			}
		}
		return a;
	}

	@Override
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	@Override
	public <T> ServiceCollection<T> part(Class<T> type) {
		return ServiceCollection.of(services, type);
	}

	@Override
	public String getGuid() {
		return props.getProperty("guid");
	}

	@Override
	public String getName() {
		return props.getProperty("name");
	}

	@Override
	public String getVersion() {
		return props.getProperty("version");
	}

	@Override
	public IWorkbin workbin() {
		return this;
	}

	@Override
	public IAssemblyInfo info() {
		return this;
	}

	/** The folder of its file. */
	@Override
	public String home() {
		return file.getAbsoluteFile().getParent();
	}

	public String fileName() {
		return file.getName();
	}

	public void dependency(Assembly parent) {
		this.parent = parent;
	}

	public Assembly parent() {
		return parent;
	}

	public AssemblyState state() {
		return state;
	}

	public void start() {
		state = AssemblyState.actived;
	}

	@Override
	public void stop() {
		state = AssemblyState.stopped;
	}

	@Override
	public void close() {
		state = AssemblyState.closed;
		services.clear();
	}
}
