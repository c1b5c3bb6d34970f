/*
 * Reads exit-play details from the envelope's data object. Unlike most sibling parsers it returns
 * this even without data, which leaves the strings null and kickCode at 0.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponseExitPlay extends Response {
    public String userId; //exit_play_id 类型用户 id
    public String playId;
    public String cid;
    public int kickCode;

    @Override
    public Response fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            userId = data.optString("user_id");
            playId = data.optString("play_id");
            cid = data.optString("cid");
            kickCode = data.optInt("kick_code", 0);
        }
        return this;
    }
}
