/*
 * A single-method interface, so Java and Kotlin callers can supply it as a lambda.
 */
package com.zy16163.cloudphone.core;

/** Tells a request that whoever waits for it is gone, so its result is dropped. */
public interface CancelCondition {
    boolean isDestroyed();
}
