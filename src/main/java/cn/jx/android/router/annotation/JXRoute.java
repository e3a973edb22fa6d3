/*
 * Marks a provider class so the annotation processor lists it in a generated route table; it is
 * kept in class files but not at runtime.
 */
package cn.jx.android.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标注provider
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface JXRoute {
    String path() default "";
    String name() default "undefined";
}
