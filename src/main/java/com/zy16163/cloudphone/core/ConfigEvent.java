/*
 * Holds the event types the streaming views pass around when the configuration changes. The outer
 * class only groups them, and its private constructor stops it from being created.
 */
package com.zy16163.cloudphone.core;

import android.content.res.Configuration;

/** Configuration events of the streaming views. */
public final class ConfigEvent {
    private ConfigEvent() {
    }

    /** The host's configuration changed without an activity restart (TV): its orientation and the new configuration. */
    public static final class TvConfig {
        public final int orientation;
        public final Configuration config;

        /**
         * The orientation is read from config once, here, so the field keeps the value it had when
         * the event was made.
         */
        public TvConfig(Configuration config) {
            this.config = config;
            this.orientation = config.orientation;
        }
    }
}
