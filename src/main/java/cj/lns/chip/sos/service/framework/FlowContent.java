/*
 * Adapts a Netty ByteBuf to the flow content interface by delegating each call to the buffer, so
 * writes append at its writer index and reads advance its reader index.
 */
package cj.lns.chip.sos.service.framework;

import cj.studio.ecm.frame.IFlowContent;

import io.netty.buffer.ByteBuf;

/**
 * 基于netty ByteBuf的流内容
 */
public class FlowContent implements IFlowContent {
	private ByteBuf buf;

	public FlowContent(ByteBuf buf) {
		this.buf = buf;
	}

	@Override
	public void writeBytes(byte[] b) {
		buf.writeBytes(b);
	}

	@Override
	public int readableBytes() {
		return buf.readableBytes();
	}

	/**
	 * Reads every readable byte, so the content is empty afterwards.
	 */
	@Override
	public byte[] readFully() {
		byte[] b = new byte[buf.readableBytes()];
		buf.readBytes(b);
		return b;
	}

	@Override
	public void release() {
		// Drops one reference to the buffer; after the last release the content must not be used.
		buf.release();
	}

	@Override
	public void clear() {
		// clear resets both indexes without freeing the buffer.
		buf.clear();
	}
}
