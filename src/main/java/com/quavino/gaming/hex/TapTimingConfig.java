/*
 * Gson-mapped threshold settings with built-in defaults: max_tap 2, tap_delay 300, 700 for both
 * left-ball values and 200 for both right-ball values. TouchSettings creates one with new, so
 * these defaults hold until a response or a setter replaces them.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class TapTimingConfig extends SimpleHttp.Response {

    /**
     * maxTap and tapDelay are int while the four ball values are long. Setters copy the value
     * without range checks, so zero or negative values pass through unchanged.
     */
    @SerializedName("max_tap")
    private int maxTap = 2;

    @SerializedName("tap_delay")
    private int tapDelay = 300;

    @SerializedName("tap_leftball_horizon")
    private long tapLeftBallHorizon = 700;

    @SerializedName("tap_leftball_vertical")
    private long tapLeftBallVertical = 700;

    @SerializedName("tap_rightball_horizon")
    private long tapRightBallHorizon = 200;

    @SerializedName("tap_rightball_vertical")
    private long tapRightBallVertical = 200;

    public final int getMaxTap() {
        return this.maxTap;
    }

    public final int getTapDelay() {
        return this.tapDelay;
    }

    public final long getTapLeftBallHorizon() {
        return this.tapLeftBallHorizon;
    }

    public final long getTapLeftBallVertical() {
        return this.tapLeftBallVertical;
    }

    public final long getTapRightBallHorizon() {
        return this.tapRightBallHorizon;
    }

    public final long getTapRightBallVertical() {
        return this.tapRightBallVertical;
    }

    public final void setMaxTap(int i) {
        this.maxTap = i;
    }

    public final void setTapDelay(int i) {
        this.tapDelay = i;
    }

    public final void setTapLeftBallHorizon(long j) {
        this.tapLeftBallHorizon = j;
    }

    public final void setTapLeftBallVertical(long j) {
        this.tapLeftBallVertical = j;
    }

    public final void setTapRightBallHorizon(long j) {
        this.tapRightBallHorizon = j;
    }

    public final void setTapRightBallVertical(long j) {
        this.tapRightBallVertical = j;
    }
}
