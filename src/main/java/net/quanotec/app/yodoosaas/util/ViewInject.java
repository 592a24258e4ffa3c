/*
 * ViewInjector reads this annotation. A nonzero value is used first, otherwise id, and runtime
 * retention is what lets reflection see it.
 */
package net.quanotec.app.yodoosaas.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field to be bound to the view with the given id (value or id).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    int value() default 0;

    int id() default 0;
}
