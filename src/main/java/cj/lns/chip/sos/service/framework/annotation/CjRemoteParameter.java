/*
 * Runtime-visible field annotation marking a remote interface parameter with only a required flag
 * and a usage text.
 */
package cj.lns.chip.sos.service.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程接口参数注解，标注在字段上
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CjRemoteParameter {
	boolean must();

	String usage();
}
