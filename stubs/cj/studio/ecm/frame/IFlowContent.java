/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.frame;

public interface IFlowContent {
	void writeBytes(byte[] b);

	int readableBytes();

	byte[] readFully();

	void release();

	void clear();
}
