/*
 * Declares one permission on a class as a code and a display name; it is kept at run time so
 * reflection can read it, and it may be repeated on the same class.
 */
package cj.lns.chip.sos.sws.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(CjPermissions.class)
public @interface CjPermission {
	String code();

	String name();
}
