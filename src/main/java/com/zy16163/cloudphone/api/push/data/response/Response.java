/*
 * Base type for push responses that keeps the raw JSON text so toString can show the payload it
 * was built from.
 */
package com.zy16163.cloudphone.api.push.data.response;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Response implements Serializable {
    public String jsonString;

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(jsonString)) {
            return jsonString;
        }
        return super.toString();
    }

    /**
     * Subclasses call this first so jsonString holds the whole message, not just the data part.
     */
    public Response fromJson(JSONObject data) {
        jsonString = data.toString();
        return this;
    }
}
