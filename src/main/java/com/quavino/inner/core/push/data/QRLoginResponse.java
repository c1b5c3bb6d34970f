/*
 * Keeps the data object of a TV login push as raw JSON text, or null when data is absent, and
 * always returns itself.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class QRLoginResponse extends Response {

    public String rawTokenJson;

    @Override
    public Response fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        rawTokenJson = data == null ? null : data.toString();
        return this;
    }
}
