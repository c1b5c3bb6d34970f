/*
 * Holds the popup URL from a playing_popup_time push, where fromJson receives the inner data
 * object, which may be null.
 */
package com.quavino.android.enhance.push.data;

import android.text.TextUtils;

import org.json.JSONObject;

public final class ResponsePlayingPopupTime extends Response {
    public String url;

    @Override
    public final ResponsePlayingPopupTime fromJson(JSONObject json) {
        if (json == null) return this;
        url = json.optString("url");
        return this;
    }

    public final boolean isInValidData() {
        // A value starting with https also passes the http prefix check.
        return url == null || TextUtils.isEmpty(url) || !url.startsWith("http");
    }
}
