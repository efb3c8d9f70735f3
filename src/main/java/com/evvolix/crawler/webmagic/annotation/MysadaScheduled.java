/*
 * Defines an annotation for types and methods that carries a cron expression and an enable flag,
 * true by default, and is kept at runtime so reflection can read it.
 */
package com.evvolix.crawler.webmagic.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MysadaScheduled {

    String cron();

    boolean enable() default true;

}
