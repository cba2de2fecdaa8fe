/*
 * Container for repeated CjPermission annotations: the compiler stores several of them on one
 * class in this value array.
 */
package cj.lns.chip.sos.sws.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface CjPermissions {
	CjPermission[] value();
}
