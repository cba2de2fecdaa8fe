/*
 * Runs a module home without a real server. It loads assembly.properties into a ChipInfo and then
 * fills one ServiceSite with that info, the assembly dependency, every workbin service and every
 * jss script. Plugin activation, the remote framework and the csc graph are all built after that
 * and read their services from this same site, so the site must be complete first. Requests then
 * come from standard input as a request line followed by header lines up to a blank line. Each
 * request is routed either to the graph or to the remote framework, and its circuit is printed.
 */
package example;

import cj.lns.chip.sos.csc.CscGraph;
import cj.lns.chip.sos.csc.ICsc;
import cj.lns.chip.sos.service.framework.RemoteServiceFramework;
import cj.studio.ecm.Assembly;
import cj.studio.ecm.AssemblyDependency;
import cj.studio.ecm.ChipInfo;
import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.ServiceSite;
import cj.studio.ecm.annotation.CjService;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.graph.IWirePin;
import cj.studio.ecm.plugins.AssemblyPluginActivator;
import cj.studio.ecm.plugins.IAssemblyPlugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Plays the host for a module home (see README): builds its site, activates its plugins, loads its
 * remote services, builds its csc graph, then answers the requests read from standard input.
 */
public class ModuleHost {
	public static void main(String[] args) throws Exception {
		// Home defaults to example/module under the working directory and is made absolute, so
		// home.dir and module_home hold full paths.
		File home = new File(args.length > 0 ? args[0] : "example/module").getAbsoluteFile();
		File assembly = new File(home, "assembly.properties");
		Properties props = new Properties();
		try (Reader r = new FileReader(assembly, StandardCharsets.UTF_8)) {
			props.load(r);
		}
		// home.dir is set after loading, so it replaces any value the file gives.
		props.setProperty("home.dir", home.getPath());
		ChipInfo info = new ChipInfo(props);
		ServiceSite site = new ServiceSite();
		site.addService(IChipInfo.class.getName(), info);
		Assembly module = Assembly.loadAssembly(assembly.getPath());
		site.addService("$.cj.studio.ecm.AssemblyDependency", new AssemblyDependency(module, info));
		// Each workbin service is keyed by its CjService name, e.g. "/calc" or "/hello"; a class
		// without that annotation makes getAnnotation return null and name() throw.
		for (Object service : module.workbin().part(Object.class)) {
			site.addService(service.getClass().getAnnotation(CjService.class).name(), service);
		}
		// listFiles returns null when jss is missing or not a directory, and the loop below treats
		// that as no scripts.
		File[] scripts = new File(home, "jss").listFiles((dir, name) -> name.endsWith(".js"));
		for (File js : scripts == null ? new File[0] : scripts) {
			// Only a trailing .js is dropped, e.g. docs.page.js gives the key
			// $.cj.jss.csc.docs.page.
			String key = "$.cj.jss.csc." + js.getName().replaceAll("\\.js$", "");
			ScriptObjectMirror page;
			try (Reader r = new FileReader(js, StandardCharsets.UTF_8)) {
				// Each script is evaluated in a fresh engine and must evaluate to a script object
				// such as an object literal, or the cast fails.
				page = (ScriptObjectMirror) new NashornScriptEngineFactory().getScriptEngine().eval(r);
			}
			site.addService(key, page);
			// A script with a csc member also gets a csc definition under key plus .csc; the
			// definition points back at the script key through selectKey1 and carries the csc
			// member inside head.
			if (page.hasMember("csc")) {
				HashMap<String, Object> definition = new HashMap<>(Map.of("module_home", home.getPath(), "module_name",
						"csc", "selectKey1", key, "head", Map.of("csc", page.get("csc"))));
				site.addService(key + ".csc", (ICsc) () -> definition);
			}
		}

		// The framework types are instantiated as empty anonymous subclasses; activate registers
		// the plugin registry in the site, which is then read back by its key.
		AssemblyPluginActivator activator = new AssemblyPluginActivator() {
		};
		activator.activate(site, null);
		IAssemblyPlugins plugins = (IAssemblyPlugins) site.getService(IAssemblyPlugins.KEY_ASSEMBLY_PLUGIN);
		for (String id : plugins.enumPluginAssemblyId()) {
			// Each plugin id is printed with the dependencyId property of its workbin.
			System.out.printf("plugin %s <- %s%n", id, plugins.find(id).workbin().getProperty("chip.plugin.dependencyId"));
		}
		RemoteServiceFramework remote = new RemoteServiceFramework() {
		};
		// load must follow activation, because it reads the services already in the site.
		remote.load(site);
		CscGraph graph = new CscGraph() {
		};
		graph.initGraph(site);
		// Every stdin request travels over this one wire named stdin, so per-wire state such as
		// visitor contexts carries over from one request to the next.
		IWirePin wire = graph.in("input").newWire("stdin");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Blank lines between requests are skipped, and the loop ends at end of input.
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank()) {
				continue;
			}
			Frame frame = new Frame(line);
			// Header lines run until a blank line or end of input and are split at the first
			// colon, e.g. "Host: a:8080" gives Host with value a:8080; a line without a colon
			// makes substring throw.
			for (String head; (head = in.readLine()) != null && !head.isBlank();) {
				frame.head(head.substring(0, head.indexOf(':')).trim(), head.substring(head.indexOf(':') + 1).trim());
			}
			System.out.println("\n> " + line);
			Circuit circuit = new Circuit();
			try {
				// Frames whose root name equals site.root go to the csc graph and all others go to
				// the remote framework; if site.root is unset, getProperty returns null and equals
				// throws.
				if (props.getProperty("site.root").equals(frame.rootName())) {
					wire.flow(frame, circuit);
				} else {
					remote.flow(frame, circuit, null);
				}
				// Prints status, message, content type and heads, then the content decoded as
				// UTF-8; readFully drains the content.
				System.out.printf("%s %s %s %s%n%s%n", circuit.status(), circuit.message(), circuit.contentType(),
						circuit.heads(), new String(circuit.content().readFully(), StandardCharsets.UTF_8));
			} catch (CircuitException e) {
				System.out.printf("%s %s%n", e.getStatus(), e.getMessage());
			}
		}
		activator.inactivate(site);
	}
}
