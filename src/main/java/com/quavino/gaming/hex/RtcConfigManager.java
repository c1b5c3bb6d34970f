/*
 * Supplies the RTC layer's decoder, render and fallback choices through RtcLogger hooks, exposed
 * through a static getInstance. applyConfig reads the CPU and GPU names and a blacklist cached in
 * shared preferences, then sets the H.265 and EGL flags from the channel, the uid's last character
 * and model matches; useEglRender and isEgl2CpuEnabled read those flags later. fetchBlacklist
 * downloads a new blacklist, stores it and swaps it in on the main thread, but the flags change
 * only on the next applyConfig. Fallback thresholds and the codec timeout are read from customize
 * settings on every call.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonParseException;
import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.RtcConfig;
import com.quavino.gaming.core.input.pc.PcGlobalStatic;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.zy16163.cloudphone.core.AbstractGetRequest;
import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.ApkChannelUtil2;
import com.zy16163.cloudphone.core.CustomizeSettingsSp;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.google.gson.Gson;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.RtcLogger;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.Logging;

public final class RtcConfigManager extends RtcLogger {

    private static final RtcConfigManager INSTANCE = new RtcConfigManager();

    public static RtcConfigManager getInstance() {
        return INSTANCE;
    }



    @Override
    public boolean isFallbackEnabled() {
        return allowFallbackToSoftware();
    }

    /**
     * Exact, case-sensitive match with no trimming, e.g. "Mali-T760" does not match " Mali-T760";
     * a null item never matches.
     */
    private boolean containsItem(String[] list, String item) {
        for(String s: list) {
            if(s.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static final class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Converts edges to a size, e.g. left 0 and right 1920 give width 1920.
            PcGlobalStatic.layoutVideo(left, top, right - left, bottom - top);
        }
    }

    /**
     * Each field is a comma-separated list; the getters split it on demand.
     */
    public static final class BlacklistConfig extends SimpleHttp.Response {
        @SerializedName("disableH264EglGpu")
        public String disableH264EglGpu;        // 需要禁用硬解码为 h264, egl 渲染的型号, Mali-T720,Mali-T760,Mali-T860
        @SerializedName("disableH265EglGpu")
        public String disableH265EglGpu;        // 需要禁用硬解码为 h265, egl 渲染的型号, Mali-T760,Mali-T860
        @SerializedName("disableH265Cpu")
        public String disableH265Cpu;           // 需要禁用硬解码为 h265, 软解码渲染的型号, MT6753,MT6752
        @SerializedName("enableEgl2Cpu")
        public String enableEgl2Cpu;
        @SerializedName("disableChannel")
        public String disableChannel;
        @SerializedName("disableUid")
        public String disableUid;

        /**
         * Null or empty gives an empty array; String.split drops trailing empty entries, so "A,B,"
         * yields two items.
         */
        private String[] splitList(String list) {
            if(list==null||TextUtils.isEmpty(list)) {
                return new String[0];
            }
            return list.split(",");
        }

        public String[] getDisableChannel() {
            return splitList(disableChannel);
        }

        public String[] getDisableH264EglGpu() {
            return splitList(disableH264EglGpu);
        }

        public String[] getDisableH265Cpu() {
            return splitList(disableH265Cpu);
        }

        public String[] getDisableH265EglGpu() {
            return splitList(disableH265EglGpu);
        }

        public String[] getDisableUid() {
            return splitList(disableUid);
        }

        public String[] getEnableEgl2Cpu() {
            return splitList(enableEgl2Cpu);
        }

    }

    /**
     * These defaults hold until applyConfig finds a blacklist; a failed parse leaves them as they
     * were.
     */
    public boolean disableH265 = false;
    public boolean enableEgl2Cpu = false;
    public boolean useEglH264 = true;
    public boolean useEglH265 = true;

    private BlacklistConfig blacklist = null;
    private String cpuModel = null;
    private String gpuModel = null;

    /**
     * Sets the inherited enabled flag and picks the render type from the current config; returns
     * this for chaining.
     */
    public RtcConfigManager enable() {
        enabled = true;
        updateRenderType();
        return this;
    }

    public void applyConfig(boolean refresh) {
        // On API 23 and up the blacklist is skipped unless the channel opts in, leaving the flags
        // at their current values.
        if(Build.VERSION.SDK_INT >= 23 && !ApkChannelUtil2.useRtcBlacklist()) {
            return;
        }
        // Model names are read once and reused on later calls.
        if(gpuModel == null) {
            gpuModel = DeviceInfo2.getGpuModel(MainThreadDispatcher.INSTANCE.getApplication());
        }
        if(cpuModel == null) {
            cpuModel = DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication());
        }
        Logger2.info("CGRtcConfig", gpuModel, cpuModel);
        if(blacklist == null) {
            // Uses the last downloaded blacklist or, if none was stored, a built-in default
            // listing a few GPU and CPU models.
            String v = MainThreadDispatcher.INSTANCE.getApplication().getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE).getString("val", "{\"disableH264EglGpu\" : \"Mali-T720,Mali-T760,Mali-T860\",\"disableH265EglGpu\" : \"Mali-T760,Mali-T860\",\"disableH265Cpu\" : \"MT6753,MT6752\"}");
            try {
                blacklist = new Gson().fromJson(v, BlacklistConfig.class);
            } catch (JsonParseException e) {
                Logger2.error("CGRtcConfig", e);
            }
        }
        if(blacklist != null) {
            final String channel = ApkChannelUtil2.getChannel();
            String uid = NApi.getIns().getAccount().getUid();
            // Only the last character of the uid is compared against disableUid, e.g. uid "10237"
            // becomes "7" and matches a list "3,7".
            if(!TextUtils.isEmpty(uid)) {
                uid = uid.substring(uid.length() - 1);
            }
            // The "green" channel allows H.265 and both EGL paths and also sets enableEgl2Cpu.
            if("green".equals(channel)) {
                this.disableH265 = false;
                this.useEglH264 = true;
                this.useEglH265 = true;
                this.enableEgl2Cpu = true;
            }
            else if(containsItem(blacklist.getDisableChannel(), channel) || containsItem(blacklist.getDisableUid(), uid)) {
                // A listed channel or uid bypasses the model lists: H.265 stays allowed, both EGL
                // paths stay on and enableEgl2Cpu is off.
                this.disableH265 = false;
                this.enableEgl2Cpu = false;
                this.useEglH264 = true;
                this.useEglH265 = true;
            }
            else {
                // Otherwise the CPU name decides disableH265 and enableEgl2Cpu, and the GPU name
                // decides each EGL path.
                this.disableH265 = containsItem(blacklist.getDisableH265Cpu(), cpuModel);
                this.enableEgl2Cpu = containsItem(blacklist.getEnableEgl2Cpu(), cpuModel);
                this.useEglH265 = !containsItem(blacklist.getDisableH265EglGpu(), gpuModel);
                this.useEglH264 = !containsItem(blacklist.getDisableH264EglGpu(), gpuModel);
            }
            // Pushes the H.265 decision to DeviceInfo2 so code outside this class sees it.
            DeviceInfo2.setDisableH265(this.disableH265);
            Logger2.info("CGRtcConfig", "cpu:" + cpuModel
                    + ",gpu:" + gpuModel
                    + ",disableH265:" + this.disableH265
                    + ",enableEgl2Cpu:" + this.enableEgl2Cpu
                    + ",useEglH264:" + this.useEglH264
                    + ",useEglH265:" + this.useEglH265
                    + ",uid:" + uid, channel);
        }
        // The download only replaces the in-memory blacklist; the flags just set stay until
        // applyConfig runs again.
        if(refresh) {
            fetchBlacklist();
        }
    }

    /**
     * RtcLogger 是回调
     */
    @Override
    public void handleMessage(Message msg) {
        // Forwards each RTC message to RtcConfig.
        RtcConfig.onHandleRtcMessage(msg);
    }

    @Override
    public void log(String tag, Object... args) {
        // All arguments are joined by Arrays.toString into one debug line.
        Logger2.debug(tag, Arrays.toString(args));
    }

    @Override
    public Logging.Severity getSeverity() {
        return Logging.Severity.LS_VERBOSE;
    }

    @Override
    public boolean useEglRender(boolean isHevc) {
        // Mirrors applyConfig's gate: without the blacklist on API 23 and up, EGL is always used.
        if(Build.VERSION.SDK_INT >= 23 && !ApkChannelUtil2.useRtcBlacklist()) {
            return true;
        }
        // enableEgl2Cpu overrides both per-codec flags.
        if(enableEgl2Cpu) {
            return true;
        }
        return isHevc ? useEglH265 : useEglH264;
    }

    @Override
    public boolean allowFallbackToSoftware() {
        return CustomizeSettingsSp.getBoolean("paas_hw_config", "allow_fallback_to_software", false);
    }

    @Override
    public boolean isEgl2CpuEnabled() {
        return enableEgl2Cpu;
    }

    @Override
    public long getCreateCodecTimeout() {
        // Stored as an int setting and widened to long; 0 when unset.
        return CustomizeSettingsSp.getInt("paas_hw_config", "check_create_media_codec_failed_time_out", 0);
    }

    /**
     * Three comma-separated values, one per fallback stage, defaulting to "0,0,0".
     */
    private String[] getThreshold() {
        return CustomizeSettingsSp.getString("paas_hw_config", "hw_decode_fallback_threshold", "0,0,0").split(",");
    }

    @Override
    public long getFirstFallbackThreshold() {
        // Any part count other than three gives 0, e.g. "100,200" or "1,2," (trailing empty
        // dropped) yields 0 for every stage; the second and third getters follow the same rule.
        String[] str = getThreshold();
        if(str.length == 3) {
            return ActivityStateUtils.parseLong(str[0], 0L);
        }
        return 0;
    }

    @Override
    public long getSecondFallbackThreshold() {
        String[] str = getThreshold();
        if(str.length == 3) {
            return ActivityStateUtils.parseLong(str[1], 0L);
        }
        return 0;
    }

    @Override
    public long getThirdFallbackThreshold() {
        String[] str = getThreshold();
        if(str.length == 3) {
            return ActivityStateUtils.parseLong(str[2], 0L);
        }
        return 0;
    }

    public void attachLayoutListener(View view) {
        // Applies the cached config and starts a refresh each time a view is attached.
        RtcConfigManager.getInstance().applyConfig(true);
        view.addOnLayoutChangeListener(new RtcConfigManager.LayoutChangeListener());
    }

    public void fetchBlacklist() {
        if(Build.VERSION.SDK_INT >= 23 && !ApkChannelUtil2.useRtcBlacklist()) {
            return;
        }
        // The response body is handled as a string; onError ignores failures.
        new AbstractGetRequest<SimpleHttp.Response>(NApi.getIns().getConfig().getApi("/api/v2/customize-settings/gaming_rtc_android/blacklist")) {
            {
                failCallback = (code, msg, json) -> onError(code, msg, json);
                workSuccessCallback = response -> parseResponse((String) response);
            }

            private void parseResponse(String response) {
                String v;
                try {
                    JSONObject json = new JSONObject(response);
                    // The blacklist JSON is itself a string under "val"; a missing or empty value,
                    // or unparsable JSON at either level, leaves everything unchanged.
                    v = json.optString("val");
                } catch (JSONException e) {
                    Logger2.warn(e);
                    return;
                }
                if(TextUtils.isEmpty(v)) {
                    return;
                }
                final BlacklistConfig config;
                try {
                    config = new Gson().fromJson(v, BlacklistConfig.class);
                } catch (JsonParseException e) {
                    Logger2.error("CGRtcConfig", e);
                    return;
                }
                // Only a string that parsed is persisted, so applyConfig reads it on later starts.
                MainThreadDispatcher.INSTANCE.getApplication().getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE).edit().putString("val", v).apply();
                // The blacklist field is assigned on the main thread.
                MainThreadDispatcher.INSTANCE.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyBlacklist(config);
                    }
                });
            }

            private static void onError(int code, String msg, JSONObject json) {
            }

            private void applyBlacklist(BlacklistConfig blacklist) {
                RtcConfigManager.this.blacklist = blacklist;
                Logger2.debug("CGRtcConfig", "done fetch, apply next time");
            }
        }.send();
    }

    public void updateRenderType() {
        // DIRECT_RENDER in the API config selects direct rendering, otherwise the default render
        // type.
        renderType = NApi.getIns().getConfig().DIRECT_RENDER ? CGRenderType.DIRECT_RENDER : CGRenderType.DEFAULT_RENDER;
    }
}
