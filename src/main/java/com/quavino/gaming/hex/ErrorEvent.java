/*
 * Represents an error message whose operation name is "error". An instance is built from raw data,
 * from a message and code, or by fromJsonData, which reads "errcode" and "errmsg" and then lets
 * correctMessage replace the text for a few known codes.
 */
package com.quavino.gaming.hex;

import org.json.JSONObject;

public class ErrorEvent extends Message2 {
    public int errorCode;
    public String errorMessage;

    @Override
    public String getOperate() {
        return "error";
    }

    ErrorEvent(String data) {
        super(data);
    }

    public ErrorEvent(String message, int code) {
        super("");
        this.errorCode = code;
        this.errorMessage = message;
    }

    @Override
    public ErrorEvent fromJsonData(JSONObject data) {
        // A null object leaves the fields as they are and still returns this, so callers can
        // chain.
        if (data == null) {
            return this;
        }
        // optInt gives 0 when "errcode" is absent, so such a payload falls into the case 0 text in
        // correctMessage.
        this.errorCode = data.optInt("errcode");
        this.errorMessage = data.optString("errmsg");
        this.errorMessage = correctMessage(this.errorCode, this.errorMessage);
        return this;
    }

    /**
     * Only codes 400 and 402 count as ignorable; every other code, including 0, does not.
     */
    public boolean isIgnoreAble() {
        int i = this.errorCode;
        return i == 400 || i == 402;
    }

    /**
     * Known codes get a fixed text with the code appended in brackets, for example 2001 gives a
     * text ending in "[2001]". Codes 1272 and 1208 share one text, and any other code returns
     * message unchanged, even when it is null.
     */
    public static String correctMessage(int code, String message) {
        switch (code) {
            case 510:
                return "由于您长时间未操作，已结束游戏[" + code + "]";
            case 1213:
                return "由于您太久没回来，游戏已经关闭[" + code + "]";
            case 1272:
            case 1208:
                return "您的体验时长已用完[" + code + "]";
            case 2001:
                return "您已在其他设备上启动游戏[" + code + "]";
            case 0:
                return "您已在其他设备上关闭游戏[" + code + "]";
            default:
                return message;
        }
    }
}
