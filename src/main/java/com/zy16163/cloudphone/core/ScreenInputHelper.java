package com.zy16163.cloudphone.core;

import android.widget.FrameLayout;

import com.quavino.gaming.core.input.mobile.MobileConstKey;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RuntimeFactory;

/**
 * The phone's media commands: 10 opens the microphone (and is echoed when that worked), 11 closes
 * it. The camera commands (13, 14) are ignored: this build's engine has no camera capture.
 */
final class ScreenInputHelper {
    private FrameLayout parent;
    private RtcClient rtcClient;

    boolean needsAttach() {
        return rtcClient == null;
    }

    void attach(FrameLayout parent, RtcClient rtcClient) {
        this.parent = parent;
        this.rtcClient = rtcClient;
    }

    void handleCommand(int cmdId, String param) {
        if (rtcClient == null) return;
        if (cmdId == 10) {
            if (rtcClient.handleFlag(false)) {
                GameRuntime session = RuntimeFactory.getSessionFor(parent.getContext());
                if (session != null) MobileConstKey.echo(session, param);
            }
        } else if (cmdId == 11) {
            rtcClient.handleFlag(true);
        }
    }

    /** A closing screen takes the microphone with it. */
    void setScreenState(boolean shouldClose, boolean withSurface) {
        if (shouldClose && rtcClient != null) rtcClient.handleFlag(true);
    }

    void release() {
        if (rtcClient != null) rtcClient.handleFlag(true);
        rtcClient = null;
        parent = null;
    }
}
