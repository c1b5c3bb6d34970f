/*
 * Gson model for one mapped key: its name, its x and y position and an integer flag.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class KeyPosition extends SimpleHttp.Response {
    @SerializedName("flag")
    private int flag;
    @SerializedName("name")
    private String name;
    @SerializedName("x")
    private float posX;
    @SerializedName("y")
    private float posY;

    public int getFlag() {
        return this.flag;
    }

    public String getName() {
        return this.name;
    }

    public float getX() {
        return this.posX;
    }

    public float getY() {
        return this.posY;
    }

    /**
     * Only flag value 1 enables long-press scrolling; 0 and any other value do not.
     */
    public boolean isSupportLongPressScroll() {
        return this.flag == 1;
    }

    public void setFlag(int i) {
        this.flag = i;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setX(float f) {
        this.posX = f;
    }

    public void setY(float f) {
        this.posY = f;
    }
}
