package com.zy16163.cloudphone.core;

import org.webrtcncg.SessionDescription;

/** An SDP step's observer that logs each outcome under its step name; override the outcomes you need. */
public class SdpObserver implements org.webrtcncg.SdpObserver {
    private final String step;

    public SdpObserver(String step) {
        this.step = step;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        RtcConfig2.getConfig().log("RTCClient", step, "onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        RtcConfig2.getConfig().log("RTCClient", step, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        RtcConfig2.getConfig().log("RTCClient", step, "onCreateFailure", error);
    }

    @Override
    public void onSetFailure(String error) {
        RtcConfig2.getConfig().log("RTCClient", step, "onSetFailure", error);
    }
}
