/*
 * Collects a catalogue entry from every ICsc service on the site and serializes the list to JSON
 * for the controller's lookup service. refresh must run before toJson, and each refresh replaces
 * the previous list.
 */
package cj.lns.chip.sos.csc;

import cj.studio.ecm.EcmException;
import cj.studio.ecm.IServiceSite;
import cj.studio.ecm.ServiceCollection;
import cj.ultimate.gson2.com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CscFactory {
	List<CscDefinition> definitions;

	public void refresh(IServiceSite site) {
		definitions = new ArrayList<>();
		ServiceCollection<ICsc> col = site.getServices(ICsc.class);
		for (ICsc csc : col) {
			HashMap<String, Object> m = csc.definition();

			// A definition without module_home, or without a csc map in its head, aborts the whole
			// refresh.
			if (!m.containsKey("module_home")) {
				throw new EcmException("ICsc.definition() 方法未返回imports对象");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> head = (Map<String, Object>) m.get("head");
			if (!head.containsKey("csc")) {
				throw new EcmException("ICsc jss服务未定义csc头");
			}
			@SuppressWarnings("unchecked")
			Map<String, String> d = (Map<String, String>) head.get("csc");
			CscDefinition def = new CscDefinition();
			def.title = d.get("title");
			def.type = d.get("type");
			def.usage = d.get("usage");
			// The key is selectKey1 minus the $.cj.jss.<module_name>. prefix: module m with
			// selectKey1 $.cj.jss.m.csc.menu gives csc.menu.
			String key = (String) m.get("selectKey1");
			String prefix = String.format("$.cj.jss.%s.", m.get("module_name"));
			key = key.substring(prefix.length(), key.length());

			def.key = key;
			definitions.add(def);
		}
	}

	public String toJson() {
		return new Gson().toJson(definitions);
	}
}
