/*
 * Holds three optional Boolean display and input flags that Gson binds by their serialized keys,
 * on top of the fields of SimpleHttp.Response. Field initializers give the defaults false, true
 * and false, and each flag has a plain getter and setter.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class GameSettings extends SimpleHttp.Response {
    /**
     * The field types are boxed, so a setter may store null, and the matching getter then returns
     * null instead of a default.
     */
    @SerializedName("androidDisableLocalMouse")
    private Boolean androidDisableLocalMouse = false;
    @SerializedName("pcH5DragModeInCursorLock")
    private Boolean pcH5DragModeInCursorLock = true;
    @SerializedName("remoteMode")
    private Boolean remoteMode = false;

    public final Boolean getAndroidDisableLocalMouse() {
        return this.androidDisableLocalMouse;
    }

    public final Boolean getPcH5DragModeInCursorLock() {
        return this.pcH5DragModeInCursorLock;
    }

    public final Boolean getRemoteMode() {
        return this.remoteMode;
    }

    public final void setAndroidDisableLocalMouse(Boolean bool) {
        this.androidDisableLocalMouse = bool;
    }

    public final void setPcH5DragModeInCursorLock(Boolean bool) {
        this.pcH5DragModeInCursorLock = bool;
    }

    public final void setRemoteMode(Boolean bool) {
        this.remoteMode = bool;
    }
}
