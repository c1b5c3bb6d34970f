/*
 * Holds a server "close" message, reading code and reason from its data and passing the reason
 * through ErrorEvent.correctMessage.
 */
package com.quavino.gaming.hex;

import org.json.JSONObject;

public class CloseMessage extends Message2{
    public int code;
    public String reason;

    CloseMessage() {
    }

    @Override
    public CloseMessage fromJsonData(JSONObject data) {
        if(data == null)
            return this;
        code=data.optInt("code");
        reason=data.optString("reason");
        reason = ErrorEvent.correctMessage(code,reason);
        return this;
    }

    @Override
    public String getOperate() {
        return "close";
    }
}
