package com.zy16163.cloudphone.core;

import com.netease.android.cloudgame.rtc.render.CodecRenderHelper;
import com.netease.cg.hevc.SRManager;

import org.json.JSONObject;

/**
 * The RTC layer's process-wide settings: the config in use, the SDP settings, the render target
 * the codec draws into and the frame callback of the running session.
 */
public final class RtcConfig2 {
    private static volatile RtcLogger config = new RtcLogger();
    private static final SdpConfig sdpConfig = new SdpConfig();
    private static volatile FrameCallback current;
    private static volatile CodecRenderHelper.RenderTarget renderView;
    private static volatile SRManager.ISurfaceProvider surfaceProvider;

    private RtcConfig2() {
    }

    public static RtcLogger getConfig() {
        return config;
    }

    public static void setConfig(RtcLogger rtcConfig) {
        config = rtcConfig == null ? new RtcLogger() : rtcConfig;
    }

    public static SdpConfig getSdpConfig() {
        return sdpConfig;
    }

    public static FrameCallback getCurrent() {
        return current;
    }

    /** Replaces the frame callback; the previous one is released. */
    public static void setCurrent(FrameCallback callback) {
        FrameCallback previous = current;
        current = callback;
        if (previous != null && previous != callback) previous.onRelease();
    }

    public static void setRenderView(CodecRenderHelper.RenderTarget target) {
        renderView = target;
    }

    /** The render target told of the decoded video size; a target that ignores it when none is set. */
    public static CodecRenderHelper.RenderTarget getSizeListener() {
        CodecRenderHelper.RenderTarget target = renderView;
        return target != null ? target : new CodecRenderHelper.EmptyRenderTarget();
    }

    public static void setSurfaceProvider(SRManager.ISurfaceProvider provider) {
        surfaceProvider = provider;
    }

    /** The SDP settings of the peer connection. */
    public static final class SdpConfig {
        /** Turns off DTLS-SRTP. */
        public boolean disableEncryption;
        private String fieldTrials = "";

        public String getFieldTrials() {
            return fieldTrials;
        }

        /** Takes "field_trials" and "disable_encryption" from the offer's option, when present. */
        public void applyConfig(JSONObject option) {
            if (option == null) return;
            fieldTrials = option.optString("field_trials", fieldTrials);
            disableEncryption = option.optBoolean("disable_encryption", disableEncryption);
        }

        /** The offer as the engine takes it. */
        public String processRemoteSdp(String sdp) {
            return sdp == null ? "" : sdp;
        }

        /** The local description as sent. */
        public String processLocalSdp(String sdp) {
            return sdp;
        }
    }
}
