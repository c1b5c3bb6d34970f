/*
 * Gson-mapped response holding twelve gesture entries, each a list of floats under a snake_case
 * JSON key such as "double_left" or "press_ok". The fields have no initial value, so any key
 * absent from the response leaves its list null, and callers must check before use. Getters return
 * the stored list itself, and setters replace it without validation or copying, so a caller that
 * changes a returned list changes this object.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GestureConfig extends SimpleHttp.Response {

    /**
     * Every field follows one pattern: the SerializedName value is the key read from JSON, so
     * renaming a field keeps parsing intact as long as the annotation stays.
     */
    @SerializedName("double_down")
    private List<Float> doubleDown;

    @SerializedName("double_left")
    private List<Float> doubleLeft;

    @SerializedName("double_ok")
    private List<Float> doubleOk;

    @SerializedName("double_right")
    private List<Float> doubleRight;

    @SerializedName("double_up")
    private List<Float> doubleUp;

    @SerializedName("press_ok")
    private List<Float> pressOk;

    @SerializedName("tap_ok")
    private List<Float> tapOk;

    @SerializedName("triple_down")
    private List<Float> tripleDown;

    @SerializedName("triple_left")
    private List<Float> tripleLeft;

    @SerializedName("triple_ok")
    private List<Float> tripleOk;

    @SerializedName("triple_right")
    private List<Float> tripleRight;

    @SerializedName("triple_up")
    private List<Float> tripleUp;

    /**
     * Getters hand back the same list instance; nothing here checks its length or values.
     */
    public final List<Float> getDoubleDown() {
        return this.doubleDown;
    }

    public final List<Float> getDoubleLeft() {
        return this.doubleLeft;
    }

    public final List<Float> getDoubleOk() {
        return this.doubleOk;
    }

    public final List<Float> getDoubleRight() {
        return this.doubleRight;
    }

    public final List<Float> getDoubleUp() {
        return this.doubleUp;
    }

    public final List<Float> getPressOk() {
        return this.pressOk;
    }

    public final List<Float> getTapOk() {
        return this.tapOk;
    }

    public final List<Float> getTripleDown() {
        return this.tripleDown;
    }

    public final List<Float> getTripleLeft() {
        return this.tripleLeft;
    }

    public final List<Float> getTripleOk() {
        return this.tripleOk;
    }

    public final List<Float> getTripleRight() {
        return this.tripleRight;
    }

    public final List<Float> getTripleUp() {
        return this.tripleUp;
    }

    /**
     * Setters accept null, which the matching getter then returns.
     */
    public final void setDoubleDown(List<Float> list) {
        this.doubleDown = list;
    }

    public final void setDoubleLeft(List<Float> list) {
        this.doubleLeft = list;
    }

    public final void setDoubleOk(List<Float> list) {
        this.doubleOk = list;
    }

    public final void setDoubleRight(List<Float> list) {
        this.doubleRight = list;
    }

    public final void setDoubleUp(List<Float> list) {
        this.doubleUp = list;
    }

    public final void setPressOk(List<Float> list) {
        this.pressOk = list;
    }

    public final void setTapOk(List<Float> list) {
        this.tapOk = list;
    }

    public final void setTripleDown(List<Float> list) {
        this.tripleDown = list;
    }

    public final void setTripleLeft(List<Float> list) {
        this.tripleLeft = list;
    }

    public final void setTripleOk(List<Float> list) {
        this.tripleOk = list;
    }

    public final void setTripleRight(List<Float> list) {
        this.tripleRight = list;
    }

    public final void setTripleUp(List<Float> list) {
        this.tripleUp = list;
    }
}
