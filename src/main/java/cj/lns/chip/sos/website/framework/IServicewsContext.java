/*
 * Gives a site's view of a request: its properties, ids, owner, visitor subject, face, level and
 * device, with a link to the wider serviceos context; the static context method reads it from the
 * HTTP session under KEY_SWS_CONTEXT_IN_SESSION and gives null for other frames.
 */
package cj.lns.chip.sos.website.framework;

import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.net.web.HttpFrame;

import java.io.Serializable;

/**
 * <pre>
 * sws上下文。
 * </pre>
 */
public interface IServicewsContext extends Serializable {
	String KEY_SWS_CONTEXT_IN_SESSION = "$.servicewsContext";

	IServiceosContext serviceos(Frame frame);

	public static IServicewsContext context(Frame frame) {
		if (frame instanceof HttpFrame) {
			return (IServicewsContext) ((HttpFrame) frame).session().attribute(KEY_SWS_CONTEXT_IN_SESSION);
		}
		return null;
	}

	String prop(String key);

	String prop(String key, String defaultValue);

	String[] enumProp();

	String swsid();

	ISubject visitor();

	String owner();

	Face face();

	IRemoteDevice device(Frame frame);

	boolean isOwner();

	String swstid();

	byte level();

	/**
	 * Dumps the ids, the visitor's principal and every enumerated property to standard output;
	 * visitor() must not be null, and the first property follows the props: label on the same
	 * line.
	 */
	default void print() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("swsid=%s\r\n", swsid()));
		sb.append(String.format("owner=%s\r\n", owner()));
		sb.append(String.format("swstid=%s\r\n", swstid()));
		sb.append(String.format("principal=%s\r\n", visitor().principal()));
		String[] props = enumProp();
		sb.append("props:");
		for (String key : props) {
			sb.append(String.format("\t%s=%s\r\n", key, prop(key)));
		}
		System.out.println(sb.toString());
	}

}
