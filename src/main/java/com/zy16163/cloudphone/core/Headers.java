/*
 * Method annotation carrying a required array of strings, retained at runtime so reflection can
 * read it while the program runs.
 */
package com.zy16163.cloudphone.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Headers {
    String[] value();
}
