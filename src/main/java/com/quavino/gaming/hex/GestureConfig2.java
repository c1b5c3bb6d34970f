/*
 * Holds gesture settings deserialized by Gson: two move parts, move totals, an origin X/Y
 * position, a delay, and a map from integer keys to pixel offsets. There is no logic beyond
 * getters and setters.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class GestureConfig2 extends SimpleHttp.Response {

    @SerializedName("movePart1")
    private double movePart1;

    @SerializedName("movePart2")
    private double movePart2;

    @SerializedName("moveLongTotal")
    private float moveLongTotal;

    @SerializedName("posOriX")
    private float posOriX;

    @SerializedName("posOriY")
    private float posOriY;

    @SerializedName("moveTotal")
    private double moveTotal;

    /**
     * Starts at 50 and keeps that value unless deserialization or setOriDelay overwrites it.
     */
    @SerializedName("oriDelay")
    private int oriDelay = 50;

    /**
     * Gson turns the JSON object's string keys into Integer keys, and each value into a PosOffset.
     */
    @SerializedName("posOriOffset")
    private Map<Integer, PosOffset> posOriOffset;

    public final float getMoveLongTotal() {
        return this.moveLongTotal;
    }

    public final double getMovePart1() {
        return this.movePart1;
    }

    public final double getMovePart2() {
        return this.movePart2;
    }

    public final double getMoveTotal() {
        return this.moveTotal;
    }

    public final int getOriDelay() {
        return this.oriDelay;
    }

    public final Map<Integer, PosOffset> getPosOriOffset() {
        return this.posOriOffset;
    }

    public final float getPosOriX() {
        return this.posOriX;
    }

    public final float getPosOriY() {
        return this.posOriY;
    }

    public final void setMoveLongTotal(float f) {
        this.moveLongTotal = f;
    }

    public final void setMovePart1(double d) {
        this.movePart1 = d;
    }

    public final void setMovePart2(double d) {
        this.movePart2 = d;
    }

    public final void setMoveTotal(double d) {
        this.moveTotal = d;
    }

    public final void setOriDelay(int i) {
        this.oriDelay = i;
    }

    public final void setPosOriOffset(Map<Integer, PosOffset> map) {
        this.posOriOffset = map;
    }

    public final void setPosOriX(float f) {
        this.posOriX = f;
    }

    public final void setPosOriY(float f) {
        this.posOriY = f;
    }

    /**
     * One x/y offset pair; the JSON names "x" and "y" map onto offsetX and offsetY.
     */
    public static final class PosOffset extends SimpleHttp.Response {

        @SerializedName("x")
        private int offsetX;

        @SerializedName("y")
        private int offsetY;

        public final int getOffsetX() {
            return this.offsetX;
        }

        public final int getOffsetY() {
            return this.offsetY;
        }

        public final void setOffsetX(int i) {
            this.offsetX = i;
        }

        public final void setOffsetY(int i) {
            this.offsetY = i;
        }
    }
}
