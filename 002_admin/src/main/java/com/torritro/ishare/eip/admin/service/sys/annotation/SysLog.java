/*
 * Runtime method annotation that marks calls for system logging, carrying a description, a log
 * type defaulting to 1, and request parameter fields to exclude.
 */
package com.torritro.ishare.eip.admin.service.sys.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 系统日志注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SysLog {
	String value() default "";

    /**
     *  日志类型 默认: 1
     */
    int type() default 1;

	/**
	 * 请求参数排除的字段,例如排除请求参数中的密码字段
	 */
	String[] excludeFields() default {};
}
