/*
 * Builds the JSON payload of an "auth" message. The constructor fixes the user, stream and device
 * fields. Callers may then set decoderList, extraAuthData or quality before toString assembles
 * everything under "data" inside the getObject() envelope. Codecs pass through getRealCodec, and
 * its result feeds both the "codec" string and the "codecs" array. Platform, version, decoder and
 * RTC values are read on each toString call rather than stored.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.AppUtil;
import kotlin.jvm.functions.Function1;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.RtcConfig2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends Message2 {
    private final String codec;
    private final int height;
    private String quality;
    private final int width;
    /**
     * Written as prefer_network_operator only when zero or more; a negative value omits the key.
     */
    public final int preferNetworkOperator;

    /**
     * Null after construction; a null or empty list makes getRealCodec return the codec unchanged.
     */
    public List<String> decoderList;
    private final String deviceId;
    private final String fps;

    /**
     * Copied into data last, so its keys replace same-named keys written earlier.
     */
    public Map<String, Object> extraAuthData;
    private final String gameCode;
    public final String liveTicket;

    private final List<String> syncDevices;
    private final String token;
    private final String userId;

    public AuthRequest(String str, String str2, String str3, int i, int i2, String str4, String str5, String str6, int i3, String str7, String str8, List<String> list) {
        // Passes the current time in milliseconds, as a string, to Message2.
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = str;
        this.token = str2;
        this.gameCode = str3;
        this.width = i;
        this.height = i2;
        this.quality = str4;
        this.codec = str5;
        this.liveTicket = str6;
        this.preferNetworkOperator = i3;
        this.fps = str7;
        this.deviceId = str8;
        this.syncDevices = list;
    }

    /**
     * List values become a JSONArray, Map values a JSONObject, and other values go in as they are;
     * a null map does nothing. An exception is logged and stops the loop, so the entries after it
     * are skipped.
     */
    public static void appendExtraAuthData(JSONObject jSONObject, Map<String, Object> map) {
        if (map == null) {
            return;
        }
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof List) {
                    jSONObject.put(entry.getKey(), new JSONArray((List) value));
                } else if (value instanceof Map) {
                    jSONObject.put(entry.getKey(), new JSONObject((Map) value));
                } else {
                    jSONObject.put(entry.getKey(), value);
                }
            }
        } catch (Exception e) {
            Logger2.w(e);
        }
    }

    /**
     * True when the item equals the entry, or when the item is "h265" and the entry is "hevc"; a
     * null item never matches.
     */
    private static Boolean matchesCodec(String str, String str2) {
        return Boolean.valueOf((str2 != null && str2.equals(str)) || ("h265".equals(str2) && "hevc".equals(str)));
    }

    /**
     * Drops every comma-separated entry that some list item matches. Example: "hevc,h264" with
     * ["h265"] gives "h264", and removing all entries gives "". A null or empty list, or an empty
     * str, returns str unchanged.
     */
    public static String getRealCodec(String str, List<String> list) {
        if (list == null || list.size() <= 0 || TextUtils.isEmpty(str)) {
            return str;
        }
        String[] split = str.split(",");
        StringBuilder sb = new StringBuilder();
        // First-entry flag, so commas go only between kept entries.
        int i = 1;
        for (String str2 : split) {
            if (!kotlin.collections.CollectionsKt.any(list, (Function1<String, Boolean>) codecItem -> matchesCodec(str2, codecItem))) {
                if (i != 0) {
                    i = 0;
                } else {
                    sb.append(",");
                }
                sb.append(str2);
            }
        }
        return sb.toString();
    }

    public String getGameCode() {
        return this.gameCode;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    public String getQuality() {
        return this.quality;
    }

    public void setQuality(String str) {
        this.quality = str;
    }

    @Override
    public String toString() {
        // On a JSONException the data object is never attached, and the envelope is returned
        // without it.
        JSONObject object = getObject();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", this.userId);
            jSONObject.put("token", this.token);
            jSONObject.put("game_code", this.gameCode);
            jSONObject.put("w", this.width);
            jSONObject.put("h", this.height);
            jSONObject.put("quality", this.quality);
            jSONObject.put("platform", AppUtil.getPlatform());
            jSONObject.put("fps", this.fps);
            jSONObject.put("version", NApi.getIns().getConfig().X_VER);
            jSONObject.put("device_id", this.deviceId);
            List<String> list = this.syncDevices;
            if (list != null) {
                jSONObject.put("sync_devices", new JSONArray(list));
            }
            if (!TextUtils.isEmpty(this.liveTicket)) {
                jSONObject.put("live_ticket", this.liveTicket);
            }
            String realCodec = getRealCodec(this.codec, this.decoderList);
            jSONObject.put("codec", realCodec);
            JSONArray jSONArray = new JSONArray();
            // Checked by substring in a fixed order, so "h264,hevc" still yields ["hevc","h264"].
            if (realCodec != null && realCodec.contains("hevc")) {
                jSONArray.put("hevc");
            }
            if (realCodec != null && realCodec.contains("h264")) {
                jSONArray.put("h264");
            }
            jSONObject.put("codecs", jSONArray);
            jSONObject.put("apk_decoder", DeviceInfo2.getApkDecoder(this.decoderList));
            if (this.preferNetworkOperator >= 0) {
                jSONObject.put("prefer_network_operator", this.preferNetworkOperator);
            }
            // Runs after the standard fields; extraAuthData is applied after it and can replace
            // its keys.
            RtcConfig2.getConfig().appendAuthData(jSONObject);
            jSONObject.put("network_type", DeviceIdCache.getCachedDeviceId());
            appendExtraAuthData(jSONObject, this.extraAuthData);
            object.put("data", jSONObject);
        } catch (JSONException unused) {
        }
        return object.toString();
    }
}
