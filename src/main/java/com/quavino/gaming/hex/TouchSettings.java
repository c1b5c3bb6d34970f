/*
 * Gson-mapped touch settings that combine the gesture lists under "path" with the values under
 * "threshold". path has no default and may be null. threshold starts as a fresh TapTimingConfig
 * carrying its defaults, and setThresholdMs rejects null through Kotlin's parameter check.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class TouchSettings extends SimpleHttp.Response {

    @SerializedName("path")
    private GestureConfig path;

    @SerializedName("threshold")
    private TapTimingConfig thresholdMs = new TapTimingConfig();

    public final GestureConfig getPath() {
        return this.path;
    }

    public final TapTimingConfig getThresholdMs() {
        return this.thresholdMs;
    }

    public final void setPath(GestureConfig gestureConfig) {
        this.path = gestureConfig;
    }

    public final void setThresholdMs(TapTimingConfig tapTimingConfig) {
        Intrinsics.checkNotNullParameter(tapTimingConfig, "<set-?>");
        this.thresholdMs = tapTimingConfig;
    }
}
