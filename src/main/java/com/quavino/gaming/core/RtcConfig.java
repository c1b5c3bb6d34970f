/*
 * Static glue between the SDK and the RTC layer. configRtcApi installs RtcConfigManager's enabled
 * settings into RtcConfig2. onEnterGame hooks the manager to the render view once that view
 * exists. onHandleRtcMessage republishes engine Messages as RtcMessageEvent on the global
 * EventBus.
 */
package com.quavino.gaming.core;

import android.os.Message;
import android.view.View;

import com.netease.android.cloudgame.event.EventBus;
import com.quavino.gaming.hex.RtcConfigManager;
import com.zy16163.cloudphone.core.RtcConfig2;
import com.zy16163.cloudphone.core.RtcMessageEvent;

/**
 * Puts the SDK's RTC settings in place for a session and passes the engine's messages on.
 */
public final class RtcConfig {
    private RtcConfig() {
    }

    /** Makes the SDK's settings ({@link RtcConfigManager}) the ones the RTC layer uses. */
    public static void configRtcApi() {
        RtcConfig2.setConfig(RtcConfigManager.getInstance().enable());
    }

    /** The session's render view is in place: apply the decoder settings and follow its layout. */
    public static void onEnterGame(View rtcView) {
        RtcConfigManager.getInstance().attachLayoutListener(rtcView);
    }

    /** An engine message (decoder timeouts, fallbacks) goes out on the global bus. */
    public static void onHandleRtcMessage(Message msg) {
        // Only what and obj are carried over; arg1, arg2 and any data bundle of the Message are
        // not.
        EventBus.global.post(new RtcMessageEvent(msg.what, msg.obj));
    }
}
