/*
 * Reports which hardware video decoders the device has and decides whether hardware decoding at 60
 * fps may be used. buildDeviceInfo walks MediaCodecList, skips encoders and decoders whose names
 * start with omx.google or c2.android, and for each avc, hevc or vp8 type probes three fixed sizes
 * through addDecoderSize. canUseHardwareDecode first requires isSupported60Fps to pass over the
 * same hardware decoders, then checks two JSON block lists through isBlocked60Fps.
 * toCodecShortName gives the report and the block lists the same codec codes, so a block list
 * entry written as "h265" matches a "video/hevc" query.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;

import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodecUtil {
    /**
     * Strips "video/" and maps hevc to h265, avc to h264, and any type containing vp8 to vp8;
     * anything else is returned stripped but otherwise unchanged, e.g. "video/hevc" becomes
     * "h265".
     */
    private static String toCodecShortName(String mine) {
        String code = mine.replace("video/", "");
        if ("hevc".equals(code)) {
            return "h265";
        } else if ("avc".equals(code)) {
            return "h264";
        }else if (code.contains("vp8")){
            return "vp8";
        }
        return code;
    }

    /**
     * Builds {model, cpu, sdk, decoder:[...]}, where each decoder entry comes from addDecoderSize.
     * With only264 set, only hevc types are dropped; avc and vp8 are still reported.
     */
    static JSONObject buildDeviceInfo(boolean only264) throws JSONException {
        JSONObject jap = new JSONObject();
        jap.put("model", Build.MODEL);
        jap.put("cpu", DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication()));
        jap.put("sdk", Build.VERSION.SDK_INT);
        JSONArray arr = new JSONArray();
        int codecCount = MediaCodecList.getCodecCount();
        for (int index = 0; index < codecCount; index++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
            if (codecInfo.isEncoder()) continue;

            // Lowercased so the prefix checks below ignore case; the lowercased name is also what
            // gets reported.
            String cside = codecInfo.getName().toLowerCase();
            // software decoders are not reported
            if (cside.startsWith("omx.google") || cside.startsWith("c2.android")) {
                continue;
            }
            String[] supportedTypes = codecInfo.getSupportedTypes();
            for (String type : supportedTypes) {
                // Matching is by substring, so any MIME type containing avc, hevc or vp8 is
                // probed.
                if (!TextUtils.isEmpty(type)
                        && (type.contains("avc") || type.contains("hevc") || type.contains("vp8"))) {
                    if(only264 && type.contains("hevc")){
                        continue;
                    }
                    String code = toCodecShortName(type);
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                    if(null == capabilities)continue;
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    if (null == videoCapabilities) continue;
                    // The three sizes are probed independently, so one decoder and type adds zero
                    // to three entries, largest size first.
                    addDecoderSize(videoCapabilities, arr, code, cside, 2496, 1080);
                    addDecoderSize(videoCapabilities, arr, code, cside, 1920, 1080);
                    addDecoderSize(videoCapabilities, arr, code, cside, 1280, 720);
                }
            }
        }
        jap.put("decoder", arr);
        return jap;
    }

    /**
     * The parameter named type carries the width and i the height. An entry is added only if the
     * size is supported at 30 fps and a frame-rate range exists; fps is the range's upper bound
     * truncated, e.g. 59.94 becomes 59.
     */
    private static void addDecoderSize(MediaCodecInfo.VideoCapabilities caps, JSONArray arr, String code, String name, int type , int i) throws JSONException {
        boolean support = caps.areSizeAndRateSupported(type, i, 30.0);
        if (support) {
            Range<Double> frameRate = caps.getSupportedFrameRatesFor(type, i);
            if (frameRate == null) return;
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("name", name);
            obj.put("width", type);
            obj.put("height", i);
            obj.put("fps", frameRate.getUpper().intValue());
            arr.put(obj);
        }
    }


    /**
     * Result is true only if at least one matching hardware decoder exists and every one of them
     * supports width x height at 60 fps. For example, if the first decoder passes and the second
     * fails, find goes null, then true, then false, and the method returns false. mine is matched
     * as a substring of the MIME type.
     */
    public static boolean isSupported60Fps(String mine, int width, int height) {
        int codecCount = MediaCodecList.getCodecCount();
        // null means no matching decoder has been seen yet. Once a failure sets false, a later
        // success cannot set it back to true.
        final Boolean[] find = {null};
        for (int index = 0; index < codecCount; index++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
            if (codecInfo.isEncoder()) continue;

            String cside = codecInfo.getName().toLowerCase();
            if (cside.startsWith("omx.google") || cside.startsWith("c2.android")) {
                continue;
            }
            String[] supportedTypes = codecInfo.getSupportedTypes();
            for (String type : supportedTypes) {
                if (!TextUtils.isEmpty(type) && type.contains(mine)) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                    if(null == capabilities)continue;
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    if (null == videoCapabilities) continue;
                    boolean support = videoCapabilities.areSizeAndRateSupported(width, height, 60.0);
                    if (!support) {
                        find[0] = false;
                    } else {
                        if (find[0] == null) {
                            find[0] = true;
                        }
                    }
                }
            }
        }
        // Also turns the null "nothing found" state into false.
        return Boolean.TRUE.equals(find[0]);
    }

    /**
     * The capability check runs first, so a block list can only turn a pass into a refusal, never
     * the reverse. Only codec and width are compared against the lists; height is not used.
     */
    public static boolean canUseHardwareDecode(String mine, int width, int height, String griqConfig, String devConfig) {
        if (!isSupported60Fps(mine, width, height)) {
            return false;
        }
        if (TextUtils.isEmpty(griqConfig) && TextUtils.isEmpty(devConfig)) {
            return true;
        }
        if (isBlocked60Fps(griqConfig, mine, width)) {
            return false;
        }
        if (isBlocked60Fps(devConfig, mine, width)) {
            return false;
        }
        return true;
    }

    /**
     * json must be an array of objects with code, width and fps. An entry blocks when its code
     * equals the short name of mine, its width equals width and its fps is below 60. An entry with
     * no fps reads as 0 and so blocks. For example, [{"code":"h265","width":1920,"fps":30}] blocks
     * "video/hevc" at width 1920.
     */
    private static boolean isBlocked60Fps(String json, String mine, int width) {
        if (TextUtils.isEmpty(json)) return false;
        // Whitespace-only input counts as no list.
        if (json.trim().length() == 0) return false;
        String code = toCodecShortName(mine);
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject one = arr.optJSONObject(i);
                // Array items that are not objects are skipped.
                if (one != null) {
                    String codec = one.optString("code");
                    int w = one.optInt("width");
                    int fps = one.optInt("fps");
                    if (code.equals(codec) && w == width && fps < 60) {
                        Logger2.infoArgs("ApkDecoderUtil", "find Not Support 60Fps", json, code);
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            // JSON that does not parse is logged and treated as not blocked.
            Logger2.logException("ApkDecoderUtil", e);
        }
        return false;
    }
}
