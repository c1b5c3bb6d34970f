/*
 * Reads the server's close message into code and reason: missing keys give 0 and "", and a null
 * data object leaves message null. With no id, toString sends only op.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

public class CloseData extends Data {
    public String message;
    public int code;

    @Override
    public CloseData fromJsonData(JSONObject data) {
        if (data == null) {
            return this;
        }
        code = data.optInt("code");
        message = data.optString("reason");
        return this;
    }


    @Override
    public String getOperate() {
        return "close";
    }
}
