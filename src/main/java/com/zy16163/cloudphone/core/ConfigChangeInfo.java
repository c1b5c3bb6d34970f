/*
 * Immutable holder pairing an enabled flag with an optional Android Configuration. The
 * one-argument constructor leaves the configuration null, and only the flag has a getter.
 */
package com.zy16163.cloudphone.core;

import android.content.res.Configuration;

public final class ConfigChangeInfo {
    private final boolean enabled;
    private final Configuration configuration;

    public ConfigChangeInfo(boolean enabled) {
        this.enabled = enabled;
        this.configuration = null;
    }

    public ConfigChangeInfo(boolean enabled, Configuration configuration) {
        this.enabled = enabled;
        this.configuration = configuration;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
