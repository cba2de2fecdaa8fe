package cj.lns.chip.sos.service.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程服务注解，标注在类型上
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CjRemoteService {
	/**
	 * 索引方法，默认为index
	 */
	String indexMethod() default "index";

	/**
	 * 写明用途
	 */
	String usage();
}
