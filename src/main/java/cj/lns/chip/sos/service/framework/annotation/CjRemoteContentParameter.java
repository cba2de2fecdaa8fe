/*
 * Runtime-visible field annotation giving a remote content parameter's required flag, usage, data
 * type and charset, with charset defaulting to utf-8.
 */
package cj.lns.chip.sos.service.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程内容参数注解，标注在字段上
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CjRemoteContentParameter {
	boolean must();

	String usage();

	/**
	 * 参数数据类型
	 */
	String dataType();

	/**
	 * 参数数据的字符集
	 */
	String chartset() default "utf-8";
}
