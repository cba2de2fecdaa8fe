/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CjStatusDef {
	String message();
}
