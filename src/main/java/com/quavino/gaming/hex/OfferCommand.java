/*
 * Parses an "offer" message into its SDP text and option object. It then reads facts straight from
 * the SDP lines: the first IPv4-like candidate address, the session name, and whether "sendrecv"
 * appears anywhere.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.Logger2;

import org.json.JSONObject;

public class OfferCommand extends Message2 {
    public JSONObject option;
    public String sdp;

    @Override
    public OfferCommand fromJsonData(JSONObject jSONObject) {
        if (jSONObject != null) {
            // A missing "sdp" becomes "", which isValid treats as invalid; a missing "option"
            // leaves null.
            this.sdp = jSONObject.optString("sdp", "");
        }
        if (jSONObject != null) {
            this.option = jSONObject.optJSONObject("option");
        }
        return this;
    }

    public String getOfferIp() {
        if (this.sdp != null) {
            for (String str : this.sdp.split("\\n")) {
                if (str.startsWith("a=candidate:")) {
                    for (String str2 : str.split(" ")) {
                        try {
                            if (str2.matches("\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}")) {
                                return str2;
                            }
                        } catch (Exception e) {
                            Logger2.w(e);
                        }
                    }
                }
            }
        }
        return "";
    }

    @Override
    public String getOperate() {
        return "offer";
    }

    public JSONObject getOption() {
        return this.option;
    }

    public String getRtcSession() {
        if (this.sdp != null) {
            for (String str : this.sdp.split("\\n")) {
                if (str.startsWith("s=") && str.length() > 2) {
                    // Splitting on \n leaves a CR at the end of CRLF lines, so it is trimmed here.
                    return ActivityStateUtils.trimEnd(str.substring(2), '\r');
                }
            }
        }
        return "";
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(this.sdp);
    }

    OfferCommand(String str) {
        super(str);
    }

    public boolean supportMic() {
        String str = this.sdp;
        return str != null && str.contains("sendrecv");
    }
}
