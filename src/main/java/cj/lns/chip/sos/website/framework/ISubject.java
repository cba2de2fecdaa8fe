/*
 * Identifies an owner by principal, face and roles; the static subject method returns the subject
 * kept in an HTTP session under the key "$.session", or null for non-HTTP frames.
 */
package cj.lns.chip.sos.website.framework;

import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.net.web.HttpFrame;

/**
 * <pre>
 * 主体，用于标识一个拥有者。
 * </pre>
 *
 */
public interface ISubject {
	String KEY_SUBJECT_IN_SESSION = "$.session";

	String principal();

	Face face();

	boolean containsRole(String role);

	static ISubject subject(Frame frame) {
		if (frame instanceof HttpFrame) {
			return (ISubject) ((HttpFrame) frame).session().attribute(KEY_SUBJECT_IN_SESSION);
		}
		return null;
	}
}
