/*
 * Read view of a CjSecurityObject-annotated object or class. Both factories return null for null
 * input; otherwise they parse into a SecurityObject, which throws if the annotation is missing.
 */
package cj.lns.chip.sos.sws.security;

import java.util.List;

public interface ISecurityObject {
	public static ISecurityObject securityObject(Object obj) {
		if (obj == null)
			return null;
		SecurityObject so = new SecurityObject();
		so.parse(obj);
		return so;
	}

	public static ISecurityObject securityClass(Class<?> clazz) {
		if (clazz == null)
			return null;
		SecurityObject so = new SecurityObject();
		so.parse(clazz);
		return so;
	}

	String resourceId();

	Object unwrapper();

	String resourceName();

	String valueId();

	String valueName();

	String valueIcon();

	List<Permission> permissions();
}
