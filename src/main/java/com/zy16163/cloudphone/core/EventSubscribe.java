package com.zy16163.cloudphone.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-argument method as the handler of that argument's event class on an {@link EventBusApi}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
    /** What the handler is for (logged when the bus debugs). */
    String value() default "";

    /** Returned with the handler's result in each EventResult. */
    String key() default "";
}
