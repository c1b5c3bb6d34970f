package com.quavino.gaming.hex;

/**
 * Carries an SDP answer string. The message operation is "answer", and toString renders the object
 * Message2.getObject builds from the "sdp" field.
 */
public class SdpAnswerMessage extends Message2 {
    private final String sdp;

    public SdpAnswerMessage(String sdp) {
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
