/*
 * Sets video quality from a string and installs one Callback for key-value changes, rotation
 * requests, and configuration changes given as a degree and a center point.
 */
package com.quavino.gaming.api.handler;

import android.graphics.PointF;

public interface IVideoHandler {
    void setQuality(final String value);

    void setCallback(final Callback callback);

    public interface Callback {
        void onChange(final String key, final String value);

        boolean onRotate(final boolean requestOrientation);

        void onConfigureChanged(final int degree, final PointF center);
    }
}
