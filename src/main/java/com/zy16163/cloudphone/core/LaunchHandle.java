/*
 * Lets whoever started a launch cancel it through one call, without knowing its steps.
 */
package com.zy16163.cloudphone.core;

/** A running launch, which its starter can stop. */
public interface LaunchHandle {
    void abort();
}
