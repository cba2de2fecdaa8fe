/*
 * Names a subject kind and tests whether a user in a site matches a subject value.
 */
package cj.lns.chip.sos.sws.security;

import java.math.BigInteger;

/**
 * 访问主体，判定用户是否属于该主体
 */
public interface ISecuritySubject {
	String subjectName();

	boolean containsUser(BigInteger swsId, String userCode, String subjectValue);
}
