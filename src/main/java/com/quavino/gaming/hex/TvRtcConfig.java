/*
 * Singleton RtcLogger that turns remotely stored settings into render and codec flags. init resets
 * configChanged and applies the direct-render and side-render rules. attachToView installs a
 * layout listener and applies the codec policy and the YUV420 flexible rule. Rules match the APK
 * channel, brand, CPU, model and uid against comma lists. cpuModel and gpuModel are looked up once
 * and cached for every apply method. Hardware fallback settings are read from CustomizeSettingsSp
 * on every call.
 */
package com.quavino.gaming.hex;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.RtcConfig;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.JsonUtil;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.CustomizeSettingsSp;
import com.zy16163.cloudphone.core.RtcLogger;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.webrtcncg.Logging;

public final class TvRtcConfig extends RtcLogger {
    private static final TvRtcConfig INSTANCE = new TvRtcConfig();
    /**
     * Raw codec JSON last applied; applyCodecConfig skips the policy when the stored string equals
     * it.
     */
    private String lastCodecConfig = null;
    /**
     * Looked up lazily by whichever apply method runs first, then reused.
     */
    private String cpuModel = null;
    /**
     * Filled only by applyCodecPolicy.
     */
    private String gpuModel = null;
    private final String brand = Build.BRAND;
    private final String model = Build.MODEL;
    /**
     * When true, shouldUseEgl returns true for both codecs regardless of useEglH264 and
     * useEglH265.
     */
    public boolean enableEgl2Cpu = false;
    public boolean disableH265 = false;
    /**
     * These defaults hold until a codec policy is applied.
     */
    public boolean useEglH264 = true;
    public boolean useEglH265 = true;
    private boolean enableYuv420Flexible = false;

    /**
     * JSON rule that switches a feature on when "enable" is "1" or any list matches the device,
     * channel or uid.
     */
    public static final class RenderRule {
        @SerializedName("enable")
        public String enableAll;
        @SerializedName("enableChannel")
        public String enableChannel;
        @SerializedName("enableBrand")
        public String enableBrand;
        @SerializedName("enableCpu")
        public String enableCpu;
        @SerializedName("enableModel")
        public String enableModel;
        @SerializedName("enableUid")
        public String enableUid;

        private String[] split(String str) {
            // Splits on an ASCII comma or a fullwidth comma. Null or empty gives an empty array.
            // Entries are not trimmed, so in "a, b" the second entry is " b".
            return (str == null || TextUtils.isEmpty(str)) ? new String[0] : str.split("[,，]");
        }

        public String[] getChannelList() {
            return split(this.enableChannel);
        }

        public String[] getBrandList() {
            return split(this.enableBrand);
        }

        public String[] getCpuList() {
            return split(this.enableCpu);
        }

        public String[] getModelList() {
            return split(this.enableModel);
        }

        public String[] getUidList() {
            return split(this.enableUid);
        }

        public boolean isEnabled() {
            // Only the exact string "1" enables the rule for every device.
            return "1".equals(this.enableAll);
        }
    }

    /**
     * Codec policy JSON. Unlike RenderRule, its lists split on the ASCII comma only.
     */
    public static final class CodecPolicy extends SimpleHttp.Response {
        @SerializedName("disableChannel")
        public String disableChannel;
        @SerializedName("disableH264EglGpu")
        public String disableH264EglGpu;
        @SerializedName("disableH265Brand")
        public String disableH265Brand;
        @SerializedName("disableH265Cpu")
        public String disableH265Cpu;
        @SerializedName("disableH265EglGpu")
        public String disableH265EglGpu;
        @SerializedName("disableH265Model")
        public String disableH265Model;
        @SerializedName("disableUid")
        public String disableUid;
        @SerializedName("enableEgl2Cpu")
        public String enableEgl2Cpu;

        private String[] split(String str) {
            return (str == null || TextUtils.isEmpty(str)) ? new String[0] : str.split(",");
        }

        public String[] getDisableChannel() {
            return split(this.disableChannel);
        }

        public String[] getDisableH264EglGpu() {
            return split(this.disableH264EglGpu);
        }

        public String[] getDisableH265Brand() {
            return split(this.disableH265Brand);
        }

        public String[] getDisableH265Cpu() {
            return split(this.disableH265Cpu);
        }

        public String[] getDisableH265EglGpu() {
            return split(this.disableH265EglGpu);
        }

        public String[] getDisableH265Model() {
            return split(this.disableH265Model);
        }

        public String[] getDisableUid() {
            return split(this.disableUid);
        }

        public String[] getEnableEgl2Cpu() {
            return split(this.enableEgl2Cpu);
        }
    }

    public static TvRtcConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isFallbackToSoftwareAllowed() {
        // Defaults to false when the setting is absent.
        return CustomizeSettingsSp.getBoolean("paas_hw_config_tv", "allow_fallback_to_software", false);
    }

    @Override
    public boolean isSoftwareFallbackEnabled() {
        return isFallbackToSoftwareAllowed();
    }

    @Override
    public long getCreateCodecFailedTimeout() {
        // Defaults to 0 when the setting is absent.
        return CustomizeSettingsSp.INSTANCE.getLong("paas_hw_config_tv", "check_create_media_codec_failed_time_out", 0);
    }

    private String[] getHwFallbackThreshold() {
        // Three comma-separated values; when absent, "0,0,0" is used.
        return CustomizeSettingsSp.getString("paas_hw_config_tv", "hw_decode_fallback_threshold", "0,0,0").split(",");
    }

    @Override
    public long getFallbackFirstThreshold() {
        String[] hwFallbackThreshold = getHwFallbackThreshold();
        // Exactly three parts are needed, otherwise 0; e.g. "100,200,300" yields 100 here, while
        // "100,200" yields 0 from all three getters. The parse is given 0 as its fallback value.
        if (hwFallbackThreshold.length == 3) {
            return ActivityStateUtils.parseLong(hwFallbackThreshold[0], 0L);
        }
        return 0L;
    }

    @Override
    public long getFallbackSecondThreshold() {
        String[] hwFallbackThreshold = getHwFallbackThreshold();
        if (hwFallbackThreshold.length == 3) {
            return ActivityStateUtils.parseLong(hwFallbackThreshold[1], 0L);
        }
        return 0L;
    }

    @Override
    public long getFallbackThirdThreshold() {
        String[] hwFallbackThreshold = getHwFallbackThreshold();
        if (hwFallbackThreshold.length == 3) {
            return ActivityStateUtils.parseLong(hwFallbackThreshold[2], 0L);
        }
        return 0L;
    }

    @Override
    public final boolean shouldUseEgl(boolean isH265) {
        if (this.enableEgl2Cpu) {
            return true;
        }
        if (isH265) {
            return this.useEglH265;
        }
        return this.useEglH264;
    }

    @Override
    public boolean isYuv420FlexibleEnabled() {
        return this.enableYuv420Flexible;
    }

    @Override
    public final boolean isEgl2CpuEnabled() {
        return this.enableEgl2Cpu;
    }

    private void applyYuv420FlexConfig() {
        // If the stored rule does not parse to an object, applyYuv420Flexible receives null and
        // disables the feature.
        applyYuv420Flexible((RenderRule) JsonUtil.fromJson(CustomizeSettingsSp.getString("rtc_config_tv", "yuv420flex", ""), RenderRule.class));
    }

    /**
     * Case-insensitive whole-string match; null entries are skipped, an empty array never matches,
     * and a null str matches nothing.
     */
    private boolean matchesAny(String[] strArr, String str) {
        for (String str2 : strArr) {
            if (str2 != null && str2.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static String getUid() {
        return NApi.getIns().getAccount().uid;
    }

    /**
     * Applies only the direct-render and side-render rules; codec and YUV420 settings wait for
     * attachToView. Returns this so calls can be chained.
     */
    public TvRtcConfig init() {
        configChanged = false;
        applyDirectRenderConfig();
        applyRenderSideConfig();
        return this;
    }

    /**
     * Sets the inherited renderSideVideo. An empty setting or one that does not parse leaves it
     * false.
     */
    private void applyRenderSideConfig() {
        String config = CustomizeSettingsSp.getString("rtc_config_tv", "side_render_video", "");
        String message;
        if (TextUtils.isEmpty(config)) {
            renderSideVideo = false;
            message = "side render config for empty";
        } else {
            RenderRule renderRule = (RenderRule) JsonUtil.fromJson(config, RenderRule.class);
            if (renderRule == null) {
                renderSideVideo = false;
            } else {
                if (this.cpuModel == null) {
                    this.cpuModel = DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication());
                }
                String str = NApi.getIns().getConfig().APK_CHANNEL;
                String uid = getUid();
                // The checks short-circuit, so the first match decides and later lists are not
                // consulted.
                renderSideVideo = renderRule.isEnabled() || matchesAny(renderRule.getChannelList(), str) || matchesAny(renderRule.getBrandList(), this.brand) || matchesAny(renderRule.getCpuList(), this.cpuModel) || matchesAny(renderRule.getModelList(), this.model) || matchesAny(renderRule.getUidList(), uid);
                Logger2.info("TVRtcConfig", "channel:" + str + ", brand:" + this.brand + ", cpu:" + this.cpuModel + ", model:" + this.model + ", uid:" + uid);
            }
            message = "defaultRenderSideVideo:" + renderSideVideo;
        }
        Logger2.info("TVRtcConfig", message);
    }

    /**
     * On the first call lastCodecConfig is null. If the stored string is unchanged on a later
     * call, the flags keep their previous values.
     */
    private void applyCodecConfig() {
        String d = CustomizeSettingsSp.getString("rtc_config_tv", "codec", "");
        if (ActivityStateUtils.isEqual(d, this.lastCodecConfig)) {
            Logger2.info("TVRtcConfig", "codec no change,ignore config");
            return;
        }
        this.lastCodecConfig = d;
        applyCodecPolicy((CodecPolicy) JsonUtil.fromJson(d, CodecPolicy.class));
    }

    /**
     * Precedence: a null policy restores defaults; the "green" channel forces H265 and every EGL
     * path on; a channel or uid in a disable list restores defaults; otherwise the per-device
     * lists decide. The resulting disableH265 is pushed to DeviceInfo2 in every case.
     */
    public final void applyCodecPolicy(CodecPolicy codecPolicy) {
        if (this.gpuModel == null) {
            this.gpuModel = DeviceInfo2.getGpuName(MainThreadDispatcher.INSTANCE.getApplication());
        }
        if (this.cpuModel == null) {
            this.cpuModel = DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication());
        }
        Logger2.info("TVRtcConfig", "cpu:" + this.cpuModel + ",gpu:" + this.gpuModel + ",brand:" + this.brand + ",model:" + this.model);
        if (codecPolicy != null) {
            String channel = NApi.getIns().getConfig().APK_CHANNEL;
            String uid = getUid();
            // uid rules match on the last character of the uid only
            if (!TextUtils.isEmpty(uid)) {
                // Uid rules compare only the last character, e.g. uid "10237" becomes "7" and
                // matches a disableUid list of "7,8".
                uid = uid.substring(uid.length() - 1);
            }
            // Checked before the disable lists, so those lists cannot affect this channel.
            if ("green".equals(channel)) {
                this.disableH265 = false;
                this.enableEgl2Cpu = true;
                this.useEglH264 = true;
                this.useEglH265 = true;
            } else {
                if (!matchesAny(codecPolicy.getDisableChannel(), channel) && !matchesAny(codecPolicy.getDisableUid(), uid)) {
                    this.disableH265 = matchesAny(codecPolicy.getDisableH265Cpu(), this.cpuModel) || matchesAny(codecPolicy.getDisableH265Brand(), this.brand) || matchesAny(codecPolicy.getDisableH265Model(), this.model);
                    this.enableEgl2Cpu = matchesAny(codecPolicy.getEnableEgl2Cpu(), this.cpuModel);
                    // A GPU found in a disable list turns the matching EGL path off; both flags
                    // stay true if it is absent.
                    this.useEglH265 = !matchesAny(codecPolicy.getDisableH265EglGpu(), this.gpuModel);
                    this.useEglH264 = !matchesAny(codecPolicy.getDisableH264EglGpu(), this.gpuModel);
                } else {
                    this.disableH265 = false;
                    this.enableEgl2Cpu = false;
                    this.useEglH264 = true;
                    this.useEglH265 = true;
                }
            }
            Logger2.info("TVRtcConfig", "uid:" + uid + ",channel:" + channel);
        } else {
            this.disableH265 = false;
            this.enableEgl2Cpu = false;
            this.useEglH264 = true;
            this.useEglH265 = true;
        }
        DeviceInfo2.setH265Disabled(this.disableH265);
        Logger2.info("TVRtcConfig", "disableH265:" + this.disableH265 + ",enableEgl2Cpu:" + this.enableEgl2Cpu + ",useEglH264:" + this.useEglH264 + ",useEglH265:" + this.useEglH265);
    }

    /**
     * Uses the same matching as the render rules, but with the full uid, unlike applyCodecPolicy,
     * which matches only its last character.
     */
    public void applyYuv420Flexible(RenderRule renderRule) {
        if (renderRule == null) {
            this.enableYuv420Flexible = false;
        } else {
            if (this.cpuModel == null) {
                this.cpuModel = DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication());
            }
            String str = NApi.getIns().getConfig().APK_CHANNEL;
            String uid = getUid();
            this.enableYuv420Flexible = renderRule.isEnabled() || matchesAny(renderRule.getChannelList(), str) || matchesAny(renderRule.getBrandList(), this.brand) || matchesAny(renderRule.getCpuList(), this.cpuModel) || matchesAny(renderRule.getModelList(), this.model) || matchesAny(renderRule.getUidList(), uid);
            Logger2.info("TVRtcConfig", "channel:" + str + ", brand:" + this.brand + ", cpu:" + this.cpuModel + ", model:" + this.model + ", uid:" + uid);
        }
        Logger2.info("TVRtcConfig", "enableYUV420Flexible:" + this.enableYuv420Flexible);
    }

    private void applyDirectRenderConfig() {
        String d = CustomizeSettingsSp.getString("rtc_config_tv", "direct_render", "");
        if (TextUtils.isEmpty(d)) {
            renderType = CGRenderType.DEFAULT_RENDER;
            Logger2.info("TVRtcConfig", "render config for empty");
            return;
        }
        RenderRule renderRule = (RenderRule) JsonUtil.fromJson(d, RenderRule.class);
        if (renderRule == null) {
            renderType = CGRenderType.DEFAULT_RENDER;
        } else {
            if (this.cpuModel == null) {
                this.cpuModel = DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication());
            }
            String str = NApi.getIns().getConfig().APK_CHANNEL;
            String uid = getUid();
            boolean z = renderRule.isEnabled() || matchesAny(renderRule.getChannelList(), str) || matchesAny(renderRule.getBrandList(), this.brand) || matchesAny(renderRule.getCpuList(), this.cpuModel) || matchesAny(renderRule.getModelList(), this.model) || matchesAny(renderRule.getUidList(), uid);
            // renderMode is set to 4 whenever the rule parses, whether or not the rule matches.
            renderType = z ? CGRenderType.DIRECT_RENDER : CGRenderType.DEFAULT_RENDER;
            renderMode = 4;
            Logger2.info("TVRtcConfig", "channel:" + str + ", brand:" + this.brand + ", cpu:" + this.cpuModel + ", model:" + this.model + ", uid:" + uid);
        }
        Logger2.info("TVRtcConfig", "cgRenderType:" + renderType);
    }

    @Override
    public void handleRtcMessage(Message message) {
        RtcConfig.onHandleRtcMessage(message);
    }

    @Override
    public void log(String str, Object... objArr) {
        // Arguments are joined as an array string, e.g. log("t", 1, "a") logs "[1, a]" under tag
        // t.
        Logger2.info(str, Arrays.toString(objArr));
    }

    @Override
    public Logging.Severity getLogSeverity() {
        return Logging.Severity.LS_VERBOSE;
    }

    public void attachToView(View view) {
        // A new listener is added on every call, so attaching the same view twice adds two
        // listeners.
        view.addOnLayoutChangeListener(new RenderLayout.LayoutChangeListener());
        // The codec policy is skipped when its stored string is unchanged, but the YUV420 rule is
        // applied again on every call.
        applyCodecConfig();
        applyYuv420FlexConfig();
    }
}
