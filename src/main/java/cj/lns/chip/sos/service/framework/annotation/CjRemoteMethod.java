package cj.lns.chip.sos.service.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程方法注解，描述方法的用途与返回
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CjRemoteMethod {
	/**
	 * 用法简述
	 */
	String usage();

	/**
	 * 返回结果的说明
	 */
	String returnUsage();

	/**
	 * 返回内容的类型
	 */
	String returnContentType();

	/**
	 * 若未定义则默认utf-8
	 */
	String returnChartset() default "utf-8";
}
