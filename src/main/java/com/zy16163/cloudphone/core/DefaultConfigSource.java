/*
 * Supplies configuration by returning a new DefaultConfig on each getConfig call, so no two calls
 * share an instance.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class DefaultConfigSource implements ConfigSource2 {

    @Override
    public Config getConfig() {
        return new DefaultConfig();
    }
}
