/*
 * Gson-mapped scene response: a list of KeyPosition entries under "data", a "scene" name and a
 * "start" string.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SceneConfig extends SimpleHttp.Response {

    @SerializedName("data")
    private List<KeyPosition> data;

    @SerializedName("scene")
    private String scene;

    /**
     * Starts as "" rather than null, unlike data and scene. setStart keeps it non-null by throwing
     * on a null argument through Kotlin's parameter check.
     */
    @SerializedName("start")
    private String start = "";

    public final List<KeyPosition> getData() {
        return this.data;
    }

    public final String getScene() {
        return this.scene;
    }

    public final String getStart() {
        return this.start;
    }

    public final void setData(List<KeyPosition> list) {
        this.data = list;
    }

    public final void setScene(String str) {
        this.scene = str;
    }

    public final void setStart(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.start = str;
    }
}
