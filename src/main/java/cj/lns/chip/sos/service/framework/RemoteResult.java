/*
 * Result returned by every remote method: an HTTP-style status and message, a map of string
 * headers, and a byte body. Status and message default to 200 and OK unless they are set through
 * the two-argument constructor. The body is created lazily on the first content() call and is
 * backed by an unpooled Netty buffer, so callers write into the object that content() returns.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.frame.IFlowContent;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有远程方法都必须返回一个远程调用的结果；状态码与消息采用http的形式
 */
public final class RemoteResult {
	Map<String, String> head;
	int status = 200;
	String message = "OK";
	private IFlowContent content;

	public RemoteResult() {
		head = new HashMap<>();
	}

	/**
	 * Stores into a HashMap, so setting a key a second time replaces the earlier value.
	 */
	public void head(String key, String value) {
		head.put(key, value);
	}

	public String head(String key) {
		return head.get(key);
	}

	public boolean containsHead(String key) {
		return head.containsKey(key);
	}

	public RemoteResult(int status, String message) {
		this.status = status;
		this.message = message;
		head = new HashMap<>();
	}

	private IFlowContent newContent() {
		ByteBuf buf = Unpooled.buffer(4086);
		content = new FlowContent(buf);

		return content;
	}

	/**
	 * http 状态码
	 */
	public int status() {
		return status;
	}

	public String message() {
		return message;
	}

	public IFlowContent content() {
		// Creates the body only once; later calls return the same object, so several writes
		// accumulate in one buffer.
		if (content == null) {
			content = newContent();
		}
		return this.content;
	}
}
