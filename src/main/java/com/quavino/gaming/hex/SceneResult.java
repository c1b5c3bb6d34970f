/*
 * Holds a scene-recognition response as read by Gson, with the scene name, a condition string,
 * accuracy values and image URLs, on top of the fields of SimpleHttp.Response.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SceneResult extends SimpleHttp.Response {
    /**
     * Each SerializedName ties a field to the JSON key Gson reads, so renaming a field does not
     * change the expected key.
     */
    @SerializedName("accuracy")
    private List<Float> accuracy;
    @SerializedName("condition")
    private String condition;
    @SerializedName("imageUrl")
    private List<String> imageUrl;
    @SerializedName("scene")
    private String scene;

    public final List<Float> getAccuracy() {
        // Returns the stored list itself, so changes by the caller show in this object; it is null
        // when the key was absent.
        return this.accuracy;
    }

    public final String getCondition() {
        return this.condition;
    }

    public final List<String> getImageUrl() {
        return this.imageUrl;
    }

    public final String getScene() {
        return this.scene;
    }

    public final void setAccuracy(List<Float> list) {
        this.accuracy = list;
    }

    public final void setCondition(String str) {
        this.condition = str;
    }

    public final void setImageUrl(List<String> list) {
        this.imageUrl = list;
    }

    public final void setScene(String str) {
        this.scene = str;
    }
}
