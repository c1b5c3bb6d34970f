/*
 * Declares internal queries for whether something is active, overdue past a timeout, or has a
 * stuck thread.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ThreadRegistry {
    boolean isActive();

    boolean isOverdue(long timeoutMillis);

    boolean isStuck(Thread thread);
}
