package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.core.JsonKey;

import java.util.List;

/**
 * Response body for a scene query; fields are filled by JSON key, and each may stay null when the
 * key is absent.
 */
public final class SceneResult extends SimpleHttp.Response {
    @JsonKey("accuracy")
    private List<Float> accuracy;
    @JsonKey("condition")
    private String condition;
    @JsonKey("imageUrl")
    private List<String> imageUrl;
    @JsonKey("scene")
    private String scene;

    /**
     * Returned list is the stored reference, not a copy.
     */
    public final List<Float> getAccuracy() {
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
