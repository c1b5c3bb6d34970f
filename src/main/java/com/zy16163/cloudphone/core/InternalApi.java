/*
 * Member-less marker interface flagged as internal API through the JetBrains ApiStatus annotation.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface InternalApi {
}
