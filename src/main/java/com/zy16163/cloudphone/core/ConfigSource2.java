/*
 * Internal-only interface through which callers obtain a Config object.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ConfigSource2 {
    Config getConfig();
}
