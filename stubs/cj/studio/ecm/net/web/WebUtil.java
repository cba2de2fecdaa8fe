/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.net.web;

import java.util.Arrays;

public class WebUtil {
	/**
	 * A document is a path ending in "/", a last segment without extension, or an extension listed
	 * in documentTypes (comma separated, e.g. "html,htm").
	 */
	public static boolean documentMatch(String path, String documentTypes) {
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		if (last.isEmpty() || dot < 0) {
			return true;
		}
		return documentTypes != null && Arrays.asList(documentTypes.split("\\s*,\\s*")).contains(last.substring(dot + 1));
	}
}
