/*
 * Gson model for a key-mapping response. It holds a list of per-scene mappings under "map", scene
 * names to skip, a target string and a scroll sensitivity, each with a plain getter and setter.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class KeyMapConfig extends SimpleHttp.Response {
    @SerializedName("map")
    private List<SceneConfig> keyMap;
    @SerializedName("skip")
    private List<String> skipScenes;
    @SerializedName("target")
    private String target;
    /**
     * Starts at 15.0f, the value returned when nothing sets it.
     */
    @SerializedName("key_sensitivity")
    private float scrollSensitivity = 15.0f;

    public List<SceneConfig> getMap() {
        return this.keyMap;
    }

    public float getScrollSensitivity() {
        return this.scrollSensitivity;
    }

    public List<String> getSkipScene() {
        return this.skipScenes;
    }

    public String getTarget() {
        return this.target;
    }

    public void setMap(List<SceneConfig> list) {
        this.keyMap = list;
    }

    public void setScrollSensitivity(float f) {
        this.scrollSensitivity = f;
    }

    public void setSkipScene(List<String> list) {
        this.skipScenes = list;
    }

    public void setTarget(String str) {
        this.target = str;
    }
}
