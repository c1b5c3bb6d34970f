/*
 * Parses the server's SDP offer and reads values from its text: whether "sendrecv" appears, the
 * session name line, and the first IPv4-shaped address on a candidate line.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.Logger2;

import org.json.JSONObject;

public class OfferData extends Data {
    public String sdp;

    public OfferData(String id) {
        super(id);
    }

    /**
     * A data object without sdp gives "", while a null data object leaves sdp null; isValid is
     * false in both cases.
     */
    @Override
    public OfferData fromJsonData(JSONObject data) {
        if (data != null) {
            sdp = data.optString("sdp", "");
        }
        return this;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(sdp);
    }

    /**
     * True when "sendrecv" appears anywhere in the SDP, whatever media line holds it.
     */
    public boolean supportMic() {
        return sdp != null && sdp.contains("sendrecv");
    }

    /**
     * Returns the text after "s=" on the first such line longer than two characters; a bare "s="
     * is skipped. "s=room1" gives "room1", and no match gives "".
     */
    public String getRtcSession() {
        String rtcSession = "";
        if (sdp != null) {
            final String[] lines = sdp.split("\\n");
            for (String line : lines) {
                if (!line.startsWith("s=")) continue;
                if (line.length() > 2) {
                    rtcSession = line.substring(2);
                    break;
                }
            }
        }
        return rtcSession;
    }

    public String getOfferIp() {
        String offerIp = "";
        if (sdp != null) {
            final String[] lines = sdp.split("\\n");
            for (String line : lines) {
                if (!line.startsWith("a=candidate:")) {
                    continue;
                }
                final String[] split = line.split(" ");
                for (String s : split) {
                    try {
                        if (s.matches("\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}")) {
                            return s;
                        }
                    } catch (Exception e) {
                        Logger2.printException(e);
                    }
                }
            }
        }

        return offerIp;
    }

    @Override
    public String getOperate() {
        return "offer";
    }
}
