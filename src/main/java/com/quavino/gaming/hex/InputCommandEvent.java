/*
 * Holds one input message from the server: the cmd and state strings read from JSON, with checks
 * for the command forms the controller reacts to. syncMouseStatus writes the mouse mode into
 * PcGlobalStatic's shared flags, and handleInputEvent calls it before acting on the command.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import com.quavino.gaming.core.input.pc.PcGlobalStatic;

import org.json.JSONObject;

public class InputCommandEvent extends Message2 {
    private final String cmd;
    private final String state;

    /**
     * A null object or a missing key gives an empty string, so neither field is null after
     * construction.
     */
    public InputCommandEvent(JSONObject jSONObject) {
        this.cmd = jSONObject != null ? jSONObject.optString("cmd") : "";
        this.state = jSONObject != null ? jSONObject.optString("state") : "";
    }

    public String getCmd() {
        return this.cmd;
    }

    @Override
    public String getOperate() {
        return "input";
    }

    public boolean isInputConnect() {
        return "connected".equals(this.state);
    }

    public boolean isInputDisconnect() {
        return "closed".equals(this.state);
    }

    public boolean isShowKeyboardInput() {
        return "102 1".equals(this.cmd);
    }

    /**
     * "101 0" turns absolute mouse mode off. "101 1" and "101 2" turn it on, and "101 2" also
     * clears the stored cursor bitmap. Any "100 ..." command turns it on and stores the whole
     * command as the bitmap info. Other commands leave the flags unchanged.
     */
    public void syncMouseStatus() {
        if ("101 0".equals(this.cmd)) {
            PcGlobalStatic.sMouseABSEnable = false;
        } else if ("101 1".equals(this.cmd) || "101 2".equals(this.cmd)) {
            if ("101 2".equals(this.cmd)) {
                PcGlobalStatic.sMouseBitmapInfo = null;
            }
            PcGlobalStatic.sMouseABSEnable = true;
        } else {
            String str = this.cmd;
            if (!TextUtils.isEmpty(str) && str.startsWith("100 ")) {
                PcGlobalStatic.sMouseABSEnable = true;
                PcGlobalStatic.sMouseBitmapInfo = this.cmd;
            }
        }
    }

    @Override
    public String toString() {
        return getObject("cmd", this.cmd).toString();
    }

    /**
     * Drops the four-character prefix, so "106 abc" gives "abc"; it returns null for commands of
     * four characters or fewer.
     */
    public String getPayRequest() {
        String str = this.cmd;
        if (str == null || str.length() <= 4) {
            return null;
        }
        return this.cmd.substring(4);
    }

    public boolean isPayInput() {
        return !TextUtils.isEmpty(this.cmd) && this.cmd.startsWith("106 ");
    }

    public boolean isShowMouseInput() {
        return !TextUtils.isEmpty(this.cmd) && this.cmd.startsWith("100 ");
    }
}
