/*
 * Holds four float thresholds and a minimum mouse export size as an HTTP response, with JSON keys
 * set by SerializedName and fallback values in the initializers. isValid checks only the four
 * floats, substituting the same defaults for nulls, and toString prints only those four.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class GamepadConfig extends SimpleHttp.Response {
    /**
     * Boxed Float so a JSON null can arrive; getters return it unchanged, so callers may see null.
     */
    @SerializedName("left_ball_center")
    private Float leftBallCenter = 2.0f;
    @SerializedName("left_ball_edge")
    private Float leftBallEdge = 2.5f;
    @SerializedName("dpad")
    private Float dpad = 3.5f;
    @SerializedName("dpad_keep")
    private Float dpadKeep = 3.0f;
    @SerializedName("min_mouse_export_width")
    private int minMouseExportWidth = 15;
    @SerializedName("min_mouse_export_height")
    private int minMouseExportHeight = 15;

    public final Float getDpad() {
        return dpad;
    }

    public final Float getDpadKeep() {
        return dpadKeep;
    }

    public final Float getLeftBallCenter() {
        return leftBallCenter;
    }

    public final Float getLeftBallEdge() {
        return leftBallEdge;
    }

    public final int getMinMouseExportHeight() {
        return minMouseExportHeight;
    }

    public final int getMinMouseExportWidth() {
        return minMouseExportWidth;
    }

    /**
     * A null value counts as its default, e.g. dpad null is read as 3.5 and passes, while dpad 0
     * or a negative value fails; the mouse export width and height are not checked.
     */
    public final boolean isValid() {
        return (leftBallCenter != null ? leftBallCenter : 2.0f) > 0
                && (leftBallEdge != null ? leftBallEdge : 2.5f) > 0
                && (dpad != null ? dpad : 3.5f) > 0
                && (dpadKeep != null ? dpadKeep : 3.0f) > 0
                ;
    }

    public final void setDpad(Float dpad) {
        this.dpad = dpad;
    }

    public final void setDpadKeep(Float dpadKeep) {
        this.dpadKeep = dpadKeep;
    }

    public final void setLeftBallCenter(Float leftBallCenter) {
        this.leftBallCenter = leftBallCenter;
    }

    public final void setLeftBallEdge(Float leftBallEdge) {
        this.leftBallEdge = leftBallEdge;
    }

    public final void setMinMouseExportHeight(int minMouseExportHeight) {
        this.minMouseExportHeight = minMouseExportHeight;
    }

    public final void setMinMouseExportWidth(int minMouseExportWidth) {
        this.minMouseExportWidth = minMouseExportWidth;
    }

    @Override
    public String toString() {
        return "leftBallCenter:" + leftBallCenter
                + ", leftBallEdge:" + leftBallEdge
                + ", dpad:" + dpad
                + ", dpadKeep:" + dpadKeep;
    }
}
