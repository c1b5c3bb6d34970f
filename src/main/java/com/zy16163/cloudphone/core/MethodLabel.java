/*
 * A runtime-retained method annotation that carries an optional string label, which reflection can
 * read while the program runs.
 */
package com.zy16163.cloudphone.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodLabel {
    String value()default "";
}
