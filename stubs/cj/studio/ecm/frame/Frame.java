/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.frame;

import cj.lns.chip.sos.service.framework.FlowContent;
import io.netty.buffer.Unpooled;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request parsed from its line "command url protocol", e.g. "get /website/index.html?a=1 http/1.1";
 * a query written after the protocol is read too. The content type and charset are the heads
 * Content-Type and Content-Chartset.
 */
public class Frame {
	private final String command;
	private final String protocol;
	private String url;
	private String path;
	private final Map<String, String> heads = new LinkedHashMap<>();
	private final Map<String, String> parameters = new LinkedHashMap<>();
	private IFlowContent content;

	public Frame(String requestLine) {
		String[] parts = requestLine.trim().split("\\s+");
		command = parts[0];
		String proto = parts.length > 2 ? parts[2] : "http/1.1";
		int q = proto.indexOf('?');
		protocol = q < 0 ? proto : proto.substring(0, q);
		url(q < 0 ? parts[1] : parts[1] + proto.substring(q));
	}

	public String command() {
		return command;
	}

	public String protocol() {
		return protocol;
	}

	public String url() {
		return url;
	}

	/** Sets the url and splits it again into its path and query parameters. */
	public void url(String url) {
		this.url = url;
		int q = url.indexOf('?');
		path = q < 0 ? url : url.substring(0, q);
		if (q < 0) {
			return;
		}
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				parameters.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public String path() {
		return path;
	}

	/** The first segment of the path. */
	public String rootName() {
		String p = path.startsWith("/") ? path.substring(1) : path;
		int slash = p.indexOf('/');
		return slash < 0 ? p : p.substring(0, slash);
	}

	public String rootPath() {
		return "/" + rootName();
	}

	/** The path after the root segment, "/" if none. */
	public String relativePath() {
		String rest = path.substring(Math.min(path.length(), rootPath().length()));
		return rest.isEmpty() ? "/" : rest;
	}

	public String head(String key) {
		return heads.get(key);
	}

	public void head(String key, String value) {
		heads.put(key, value);
	}

	public boolean containsHead(String key) {
		return heads.containsKey(key);
	}

	public void removeHead(String key) {
		heads.remove(key);
	}

	public String parameter(String key) {
		return parameters.get(key);
	}

	public boolean containsParameter(String key) {
		return parameters.containsKey(key);
	}

	public String contentType() {
		return heads.get("Content-Type");
	}

	public String contentChartset() {
		return heads.get("Content-Chartset");
	}

	public IFlowContent content() {
		if (content == null) {
			content = new FlowContent(Unpooled.buffer());
		}
		return content;
	}
}
