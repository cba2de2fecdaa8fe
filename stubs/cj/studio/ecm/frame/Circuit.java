/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.frame;

import cj.lns.chip.sos.service.framework.FlowContent;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the answer to a frame: status, message, heads, content type and content. */
public class Circuit {
	private String status = "200";
	private String message = "OK";
	private String contentType;
	private String contentChartset;
	private final Map<String, String> heads = new LinkedHashMap<>();
	private final IFlowContent content = new FlowContent(Unpooled.buffer());

	public String status() {
		return status;
	}

	public void status(String status) {
		this.status = status;
	}

	public String message() {
		return message;
	}

	public void message(String message) {
		this.message = message;
	}

	public String contentType() {
		return contentType;
	}

	public void contentType(String contentType) {
		this.contentType = contentType;
	}

	public String contentChartset() {
		return contentChartset;
	}

	public void contentChartset(String contentChartset) {
		this.contentChartset = contentChartset;
	}

	public String head(String key) {
		return heads.get(key);
	}

	public void head(String key, String value) {
		heads.put(key, value);
	}

	public Map<String, String> heads() {
		return heads;
	}

	public IFlowContent content() {
		return content;
	}
}
