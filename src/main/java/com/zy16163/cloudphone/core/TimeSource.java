/*
 * Declares an internal source of the current time as a long.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface TimeSource {
    long now();
}
