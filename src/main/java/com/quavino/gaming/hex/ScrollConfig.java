/*
 * Gson model for scroll settings: a step size and a total distance, starting at 27 and 240.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class ScrollConfig extends SimpleHttp.Response {
    @SerializedName("scrollStep")
    private float scrollStep = 27.0f;
    @SerializedName("totalDis")
    private float totalDistance = 240.0f;

    public float getScrollStep() {
        return this.scrollStep;
    }

    public float getTotalDis() {
        return this.totalDistance;
    }

    /**
     * Both values must be strictly positive; for example, a step of 0 or a negative distance makes
     * the config invalid.
     */
    public boolean isValid() {
        return this.scrollStep > 0 && this.totalDistance > 0;
    }

    public void setScrollStep(float f) {
        this.scrollStep = f;
    }

    public void setTotalDis(float f) {
        this.totalDistance = f;
    }
}
