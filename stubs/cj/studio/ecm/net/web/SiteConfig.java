/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.net.web;

import cj.studio.ecm.IChipInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The site settings, read from the chip info: site.httpdocument (document extensions),
 * site.welcome, site.errors ("404:/404.html,default:/error.html") and site.mimes
 * ("css:text/css,html:text/html").
 */
public class SiteConfig {
	private String httpdocument;
	private String siteWelcome;
	private final Map<String, String> errors = new HashMap<>();
	private final Map<String, String> mimes = new HashMap<>();

	public void parse(IChipInfo info) {
		httpdocument = info.getProperty("site.httpdocument");
		siteWelcome = info.getProperty("site.welcome");
		split(info.getProperty("site.errors"), errors);
		split(info.getProperty("site.mimes"), mimes);
	}

	private static void split(String list, Map<String, String> map) {
		if (list == null) {
			return;
		}
		for (String pair : list.split(",")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				map.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
			}
		}
	}

	public String getHttpdocument() {
		return httpdocument;
	}

	public String getSiteWelcome() {
		return siteWelcome;
	}

	public boolean containsError(String status) {
		return errors.containsKey(status);
	}

	public String error(String status) {
		return errors.get(status);
	}

	public boolean containsMime(String ext) {
		return mimes.containsKey(ext);
	}

	public String mime(String ext) {
		return mimes.get(ext);
	}
}
