/*
 * A do-nothing LaunchHandle, so callers can abort without a null check.
 */
package com.zy16163.cloudphone.core;

/** The handle of a launch that did not start: nothing to stop. */
public class EmptyLaunchHandle implements LaunchHandle {
    @Override
    public void abort() {
    }
}
