/*
 * Declares a deprecated start-and-stop pair for objects with a lifecycle.
 */
package com.zy16163.cloudphone.core;

@Deprecated
public interface LegacyLifecycle {
    void start();
    void stop();
}
