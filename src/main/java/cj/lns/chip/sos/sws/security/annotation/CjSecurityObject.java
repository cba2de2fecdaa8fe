/*
 * Marks a class as a security object, naming a resource definition by name and id and naming the
 * fields that hold a value's id, name and optional icon.
 */
package cj.lns.chip.sos.sws.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface CjSecurityObject {

	String resourceDefineName();

	String resourceDefineId();

	String valueIdField();

	String valueNameField();

	String valueIconField() default "";
}
