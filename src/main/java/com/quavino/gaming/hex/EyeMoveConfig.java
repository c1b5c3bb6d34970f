/*
 * Holds eye-movement settings read from the JSON keys named in the annotations: a step, a pad step
 * and a list of origin floats, each reached through a plain getter and setter.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class EyeMoveConfig extends SimpleHttp.Response {

    @SerializedName("eyeMoveStep")
    private Float eyeMoveStep;

    @SerializedName("eyeMoveStepPad")
    private Float eyeMoveStepPad = eyeMoveStep = 0.0F;

    @SerializedName("eyeMoveOrigin")
    private List<Float> eyeMoveOrigin;

    public final List<Float> getEyeMoveOrigin() {
        return this.eyeMoveOrigin;
    }

    public final Float getEyeMoveStep() {
        return this.eyeMoveStep;
    }

    public final Float getEyeMoveStepPad() {
        return this.eyeMoveStepPad;
    }

    public final void setEyeMoveOrigin(List<Float> list) {
        this.eyeMoveOrigin = list;
    }

    public final void setEyeMoveStep(Float step) {
        this.eyeMoveStep = step;
    }

    public final void setEyeMoveStepPad(Float stepPad) {
        this.eyeMoveStepPad = stepPad;
    }
}
