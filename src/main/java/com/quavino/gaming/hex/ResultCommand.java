/*
 * Parses a "result" message, keeping the encoder and building codecInfo as container, encoder and
 * optional host joined by commas.
 */
package com.quavino.gaming.hex;

import org.json.JSONObject;

public class ResultCommand extends Message2 {
    public String codecInfo;
    public String encoder;

    @Override
    public ResultCommand fromJsonData(JSONObject jSONObject) {
        if (jSONObject == null) {
            return this;
        }
        this.encoder = jSONObject.optString("encoder", "");
        // Missing keys become "". Container "a" with encoder "b" and no host gives "a,b"; adding
        // host "c" gives "a,b,c".
        this.codecInfo = jSONObject.optString("container") + "," + this.encoder;
        if (jSONObject.has("host")) {
            this.codecInfo += "," + jSONObject.optString("host");
        }
        return this;
    }

    @Override
    public String getOperate() {
        return "result";
    }

    public ResultCommand(String str) {
        super(str);
    }
}
