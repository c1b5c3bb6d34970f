/*
 * Method annotation retained at runtime, carrying one string value that is empty by default and
 * readable through reflection.
 */
package com.zy16163.cloudphone.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Endpoint2 {
    String value() default "";
}
