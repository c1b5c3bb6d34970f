/*
 * Reads the user id, play id, cid and kick_code of an exit notice from data.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class ResponseExitPlay extends Response {
    public String userId;
    public String playId;
    public String cid;
    public int kickCode;

    @Override
    public Response fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // A missing data object still returns this, leaving the fields null and kickCode 0;
        // missing keys become empty strings.
        if (null != data) {
            userId = data.optString("user_id");
            playId = data.optString("play_id");
            cid = data.optString("cid");
            kickCode = data.optInt("kick_code", 0);
        }
        return this;
    }
}
