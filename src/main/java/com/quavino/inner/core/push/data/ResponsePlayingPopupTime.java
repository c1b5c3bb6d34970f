/*
 * Reads a popup url from the data object, which Response passes in directly, and tolerates a null
 * argument.
 */
package com.quavino.inner.core.push.data;

import android.text.TextUtils;

import org.json.JSONObject;

public final class ResponsePlayingPopupTime extends Response {

    public String url;

    @Override
    public ResponsePlayingPopupTime fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        url = jsonObject.optString("url");
        return this;
    }

    /**
     * True when url is null, empty or does not start with http; the prefix check also admits
     * https.
     */
    public final boolean isInValidData() {
        return null == url || TextUtils.isEmpty(url) || !url.startsWith("http");
    }
}
