/*
 * Defines a runtime-retained marker for types and methods, with an enable flag that defaults to
 * true; each arab job below carries it.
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
public @interface NewsTask {

    boolean enable() default true;

}
