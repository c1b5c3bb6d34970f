/*
 * Outgoing SDP answer: op "answer" with the sdp in its data object. The id stays null, so no id is
 * sent.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

public class AnswerData extends Data {
    public final String sdp;

    public AnswerData(String sdp) {
        this.sdp = sdp;
    }

    @Override
    public String getOperate() {
        return "answer";
    }

    @Override
    public String toString() {
        return getObject("sdp", sdp).toString();
    }
}
