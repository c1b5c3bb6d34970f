/*
 * Holds an error code and message read from errcode and errmsg, which default to 0 and "" when
 * missing. The second constructor builds one locally.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

public class ErrorData extends Data {
    public int code;
    public String message;

    public ErrorData(String id) {
        super(id);
    }

    /**
     * The empty id makes getObject leave id out when this error is serialized.
     */
    public ErrorData(String message, int code) {
        super("");
        this.code = code;
        this.message = message;
    }

    @Override
    public ErrorData fromJsonData(JSONObject data) {
        if (data == null) {
            return this;
        }
        code = data.optInt("errcode");
        message = data.optString("errmsg");
        return this;
    }

    @Override
    public String getOperate() {
        return "error";
    }
}
