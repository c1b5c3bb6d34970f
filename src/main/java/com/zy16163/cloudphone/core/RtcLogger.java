package com.zy16163.cloudphone.core;

import android.os.Message;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import java.util.List;

import org.webrtcncg.Loggable;
import org.webrtcncg.Logging;
import org.webrtcncg.NativeLibraryLoader;
import org.webrtcncg.PeerConnection;

/**
 * Settings holder and log sink for the RTC layer. The base versions of log, handleMessage and the
 * interval getters do nothing or return 0, so subclasses supply the real behaviour.
 */
public class RtcLogger {

    public boolean verbose = false;
    public boolean enableTrace = false;
    public boolean enableDtls = false;
    public boolean enableDscp = false;
    public String videoCodecs = "hevc,h264";
    public boolean enableHardwareDecode = true;
    public CGRenderType renderType = CGRenderType.DEFAULT_RENDER;
    /**
     * The defaults keep min <= start <= max: 360000, 600000 and 1000000.
     */
    public int minBitrate = 360000;
    public int startBitrate = 600000;
    public int maxBitrate = 1000000;
    public boolean enableSimulcast = false;
    public boolean enableRtpDump = false;
    public boolean enableTurn = false;
    public String extraTag = "";
    public boolean enableNack = false;
    public boolean enableFec = false;
    public boolean enableAgc = true;
    public boolean enableNs = false;
    public int maxRetries = 2;
    public boolean enableVideoCache = true;

    public boolean enableMetrics = false;
    public NativeLibraryLoader nativeLibraryLoader = null;
    public boolean enableIpv6 = false;
    public List<PeerConnection.IceServer> iceServers = null;
    public boolean enableRecording = false;

    public Logging.Severity severity;
    public Loggable loggable;

    /**
     * The level is fixed on the first call and cached. Changing verbose later has no effect unless
     * severity is set back to null.
     */
    public Logging.Severity getSeverity() {
        if (severity == null) {
            severity = verbose ? Logging.Severity.LS_VERBOSE : Logging.Severity.LS_ERROR;
        }
        return severity;
    }

    public Loggable getLoggable() {
        if (loggable == null) {
            // The cached lambda forwards every native log line to log with tag "rtc", passing the
            // message before the file.
            loggable = (file, severity, message) -> onLog(file, severity, message);
        }
        return loggable;
    }

    private void onLog(String file, Logging.Severity severity, String message) {
        log("rtc", message, file);
    }

    public void handleMessage(Message msg) {
        // override me!
    }

    public void log(String tag, Object... payload) {
        // override me!
    }

    public long getConnectTimeout() {
        return 0;
    }

    public long getKeepAliveInterval() {
        return 0;
    }

    public long getStatsInterval() {
        return 0;
    }

    public long getReconnectInterval() {
        return 0;
    }

    /**
     * These getters return false whatever the public fields of the same name hold.
     */
    public boolean isEnableSimulcast() {
        return false;
    }

    public boolean isEnableRtpDump() {
        return false;
    }

    /**
     * Returns true whatever defaultVal is.
     */
    public boolean shouldUseTurn(boolean defaultVal) {
        return true;
    }

    public boolean isEnableNack() {
        return false;
    }

    public boolean isEnableFec() {
        return false;
    }

    public void release() {
    }

    /** Set once a subclass's settings are in use. */
    public boolean enabled = false;
    /** Render into the view with id ncg_webrtc_video_view only when false. */
    public boolean useDefaultVideoView = true;
    public boolean softwareDecoder = false;
    /** Pass decoded frames through a DecoderHelper first. */
    public boolean decoderHelperEnabled = false;
    /** Ignore loopback networks when gathering candidates. */
    public boolean ignoreLoopback = false;
    /** Release the previous session's engine objects on another thread. */
    public boolean asyncDestroy = false;
    public boolean dataChannelEnabled = false;
    /** Leave the device's networks to the engine as they are (see NetworkFilter). */
    public boolean networkFilterBypass = true;
    /** The texture transform (a 4x4 matrix) the codec applies; null for none. */
    public float[] transformConfig = null;

    /** Convert frames to I420 before they reach the renderer. */
    public boolean isI420Enabled() {
        return false;
    }

    /** Whether the device decodes the codec (H.265 when isHevc) in hardware. */
    public boolean isDecodeSupported(boolean isHevc) {
        return enableHardwareDecode && (!isHevc || videoCodecs.contains("hevc"));
    }

    /** Adds this config's fields to the gateway auth data. */
    public void appendAuthData(org.json.JSONObject data) {
    }

    /** Fall back to software decoding when hardware decoding fails. */
    public boolean isFallbackEnabled() {
        return false;
    }

    public boolean allowFallbackToSoftware() {
        return false;
    }

    /** Render decoded frames through EGL (H.265 when isHevc). */
    public boolean useEglRender(boolean isHevc) {
        return true;
    }

    public boolean isEgl2CpuEnabled() {
        return false;
    }

    public long getCreateCodecTimeout() {
        return 0;
    }

    public long getFirstFallbackThreshold() {
        return 0;
    }

    public long getSecondFallbackThreshold() {
        return 0;
    }

    public long getThirdFallbackThreshold() {
        return 0;
    }
}
