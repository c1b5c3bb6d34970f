/*
 * Caches server-side customization values in a private SharedPreferences file and reads them back
 * as strings, ints, longs or booleans. Every value is stored under the key group + "_" + key.
 * Reads never touch the network: they fall back to a default or null when an entry is missing or
 * empty, and the int and long readers also do so when it does not parse. syncGroups posts the
 * names of the groups registered at class load, and SyncSuccessListener passes the response to
 * syncAllGroups, which writes it. fetchAndStore instead pulls one value through fetchValue and
 * stores it. The preferences handle and the group table are both static and are set once at class
 * load, in the order their static blocks appear.
 */
package com.zy16163.cloudphone.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.DeviceInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

/**
 * 轻量自定义配置相关
 * {api}/api/v2/customize-settings/{group}/{key} 单个查询
 * {api}/api/v2/group-customize-settings 分组查询
 */
public final class CustomizeSettingsSp {

    /**
     * Singleton that callers use for the instance-only members getLong, getPrefs and
     * syncAllGroups; the constructor is private.
     */
    public static final CustomizeSettingsSp INSTANCE = new CustomizeSettingsSp();

    private final static SharedPreferences prefs;

    static {
        // This runs when the class loads, so MainThreadDispatcher.INSTANCE.getApplication() must already return the application
        // by then.
        SharedPreferences preferences =
                MainThreadDispatcher.INSTANCE.getApplication().getSharedPreferences("cg_customize_settings_config", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(preferences, "MainThreadDispatcher.INSTANCE.getApplication().getShar…me, Context.MODE_PRIVATE)");
        prefs = preferences;
    }

    /**
     * Maps each group name to the keys that syncAllGroups copies out of the group response; its
     * key set is also the group list that syncGroups requests. It is filled only in the static
     * block below, so it is fixed after class load.
     */
    private final static HashMap<String, List<String>> CONFIG_GROUPS = new HashMap<>();

    static {
        CONFIG_GROUPS.put("lite_video_download", CollectionsKt.listOf("max_bandwidth_percent"));// 流控能力
        CONFIG_GROUPS.put("generic_config", CollectionsKt.listOf("benchmark_config"));// 测速相关配置
        CONFIG_GROUPS.put("mini_start_game", CollectionsKt.listOf("ticket_resolution_enable"));// 小游戏启动游戏卡票处理
        CONFIG_GROUPS.put("gaming_rtc_android", CollectionsKt.listOf("bitrate_array"));// rtc 配置
        // TV 相关的分组
        if (NApi.getIns().getConfig().isTVPlatform()) {
            CONFIG_GROUPS.put("rtc_config_tv", CollectionsKt.listOf("codec", "yuv420flex", "direct_render", "side_render_video"));// Tv rtc 相关配置
            CONFIG_GROUPS.put("input_device_tv", CollectionsKt.listOf("ignore", "not_gamepad"));// tv 输入设置参数配置
            CONFIG_GROUPS.put("paas_hw_config_tv", CollectionsKt.listOf(
                    "allow_fallback_to_software",
                    "check_create_media_codec_failed_time_out",
                    "hw_decode_fallback_threshold",
                    "decode_degrade_enable",
                    "decode_degrade_fail_count_threshold",
                    "decode_degrade_fail_consume_time_threshold",
                    "decode_degrade_code_2504_threshold"));
        }else if (ApiGetter.isPaasApi()) {
            CONFIG_GROUPS.put("paas_hw_config", CollectionsKt.listOf(
                    "allow_fallback_to_software",
                    "check_create_media_codec_failed_time_out",
                    "hw_decode_fallback_threshold",
                    "decode_degrade_enable",
                    "decode_degrade_fail_count_threshold",
                    "decode_degrade_fail_consume_time_threshold",
                    "decode_degrade_code_2504_threshold"));
        }
    }

    private CustomizeSettingsSp() {
    }

    /**
     * Reads through getIntOrNull, so a missing, empty or non-numeric entry gives defaultValue; for
     * example, a stored "12a" returns the default.
     */
    public static final int getInt(String group, String key, int defaultValue) {
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(key, "key");
        Integer intOrNull = getIntOrNull(group, key);
        return intOrNull != null ? intOrNull.intValue() : defaultValue;
    }

    public static final Boolean getBooleanOrNull(String group, String key) {
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(key, "key");
        String s = getRaw(group, key);
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a stored "1" or
        // "yes" yields false rather than null; only a missing or empty entry yields null.
        return TextUtils.isEmpty(s) ? null : Boolean.parseBoolean(s);
    }

    public static final boolean getBoolean(String group, String key, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(key, "key");
        Boolean booleanOrNull = getBooleanOrNull(group, key);
        return booleanOrNull != null ? booleanOrNull.booleanValue() : defaultValue;
    }

    /**
     * Unlike the other typed readers, this is an instance method, so callers must go through
     * INSTANCE.
     */
    public final long getLong(String group, String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(key, "key");
        Long longOrNull = getLongOrNull(group, key);
        return longOrNull != null ? longOrNull.longValue() : defaultValue;
    }

    public static final String getString(String group, String key, String defaultValue) {
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "default");
        // Unlike the typed readers, there is no emptiness check, so an entry stored as "" comes
        // back as "" instead of defaultValue.
        String bp = prefs.getString(group + "_" + key, defaultValue);
        return bp != null ? bp : defaultValue;
    }

    /**
     * Collects the keys of CONFIG_GROUPS; because it is a HashMap, the order of the names in the
     * request body is not fixed.
     */
    private final List<String> getGroupNames() {
        Map<String, List<String>> map = CONFIG_GROUPS;
        ArrayList<String> arrayList = new ArrayList(map.size());
        Iterator entryIterator = map.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            String groupName = (String) entry.getKey();
            arrayList.add(groupName);
        }

        return arrayList;
    }

    /**
     * Fills in omitted trailing arguments: when the 4 bit of mask is set, the callback is replaced
     * with null, and the last parameter is ignored. syncGroups passes 4, so its fetches run
     * without a callback.
     */
    public static void fetchAndStore$default(String group, String key, SuccessCallback callback, int mask, Object unused) {
        if ((mask & 4) != 0) {
            callback = null;
        }

        fetchAndStore(group, key, callback);
    }

    /**
     * Fetches one value, stores it under group + "_" + key with apply(), and only then forwards it
     * to callback. No error listener is passed, so a failed request stores nothing and is only
     * logged by fetchValue.
     */
    public static final void fetchAndStore(String group, String key, SuccessCallback<String> callback) {
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(key, "key");
        fetchValue(group, key, new SuccessCallback<String>() {
        public final void onSuccess(String it) {
            Intrinsics.checkNotNullParameter(it, "it");
            // The value is "" when the response has no "val", and the typed readers later treat
            // that as absent.
            CustomizeSettingsSp.INSTANCE.getPrefs().edit().putString(group + "_" + key, it).apply();
            SuccessCallback listener = callback;
            if (listener != null) {
                listener.onSuccess(it);
            }

        }
    }, null);
}

/**
 * The 4 bit of mask clears callback and the 8 bit clears errorListener before delegating.
 */
public static void fetchValue$default(String group, String key, SuccessCallback callback, ResponseListener errorListener, int mask, Object unused) {
    if ((mask & 4) != 0) {
        callback = null;
    }

    if ((mask & 8) != 0) {
        errorListener = null;
    }

    fetchValue(group, key, callback, errorListener);
}

/**
 * Sends a GET for a single setting and reports its "val" field without storing anything. On
 * failure, errorListener, if any, is called before the error is logged.
 */
public static final void fetchValue(String group, String key, SuccessCallback<String> callback, ResponseListener errorListener) {
    Intrinsics.checkNotNullParameter(group, "group");
    Intrinsics.checkNotNullParameter(key, "key");
    // group and key fill the two %s placeholders in order; for example, "mini_start_game" and
    // "ticket_resolution_enable" give the path
    // /api/v2/customize-settings/mini_start_game/ticket_resolution_enable.
    String url = NApi.getIns().getConfig().api("/api/v2/customize-settings/%s/%s", group, key);
    (new AbstractGetRequest<Map<String, ? extends String>>(url) {
    }).onSuccess((SuccessCallback) (new SuccessCallback<Map<String, ? extends String>>() {
        public final void onSuccess(Map<String, ? extends String> it) {
            Intrinsics.checkNotNullParameter(it, "it");
            SuccessCallback listener = callback;
            if (listener != null) {
                // A response with no "val" entry, or a null one, is reported as an empty string
                // rather than null.
                String value = it.get("val");
                if (value == null) {
                    value = "";
                }

                listener.onSuccess(value);
            }

        }
    })).onFail((ResponseListener) (new ResponseListener() {
        public final void onResponse(int code, String errMsg, JSONObject headers) {
            ResponseListener listener = errorListener;
            if (listener != null) {
                listener.onResponse(code, errMsg, headers);
            }

            Logger2.e("CustomizeSettingsSp", "query fail, group " + group + ", key " + key + ", code " + code + ", errMsg " + errMsg);
        }
    })).send();
}

/**
 * A missing or empty entry, or text that Integer.parseInt rejects, gives null; this includes
 * values beyond the int range such as "3000000000".
 */
public static final Integer getIntOrNull(String group, String key) {
    Intrinsics.checkNotNullParameter(group, "group");
    Intrinsics.checkNotNullParameter(key, "key");
    String s = getRaw(group, key);
    if (!TextUtils.isEmpty(s)) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
    }
    return null;
}

public static final Long getLongOrNull(String group, String key) {
    Intrinsics.checkNotNullParameter(group, "group");
    Intrinsics.checkNotNullParameter(key, "key");
    String s = getRaw(group, key);
    if (!TextUtils.isEmpty(s)) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
        }
    }
    return null;
}

/**
 * Posts the registered group names in the request body. SyncSuccessListener handles the response
 * on a worker thread and hands it to syncAllGroups, and SyncFailListener logs failures. The three
 * per-device fetches below start right afterwards, without waiting for that request.
 */
public static final void syncGroups() {
    String url = NApi.getIns().getConfig().api("/api/v2/group-customize-settings");
    (new HttpRequest<String>(url) {
    }).putBody("groups", INSTANCE.getGroupNames()).onWorkThreadSuccess((SuccessCallback) SyncSuccessListener.INSTANCE).onFail((ResponseListener) SyncFailListener.INSTANCE).send();
    String model = Build.MODEL;
    Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
    // Each override is keyed by the device itself; for example, a model "X1" is stored under
    // "apk_decoder_model_override_X1".
    fetchAndStore$default("apk_decoder_model_override", model, (SuccessCallback) null, 4, (Object) null);
    String cpu = DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication());
    Intrinsics.checkNotNullExpressionValue(cpu, "DevicesUtils.getCpu(MainThreadDispatcher.INSTANCE.getApplication())");
    fetchAndStore$default("apk_decoder_cpu_override", cpu, (SuccessCallback) null, 4, (Object) null);
    Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
    fetchAndStore$default("apk_camera_size_model", model, (SuccessCallback) null, 4, (Object) null);
}

/**
 * Every typed reader goes through here; null means nothing has been stored under group + "_" +
 * key.
 */
public static final String getRaw(String group, String key) {
    Intrinsics.checkNotNullParameter(group, "group");
    Intrinsics.checkNotNullParameter(key, "key");
    return prefs.getString(group + "_" + key, (String) null);
}

/**
 * Writes each registered key of each group from the response under group + "_" + key. A group
 * missing from the JSON writes null for each of its keys, which removes them from
 * SharedPreferences. A group that is present but lacks a key gets "" from optString.
 */
public final void syncAllGroups(String jsonString) {
    Intrinsics.checkNotNullParameter(jsonString, "jsonString");

    try {
        JSONObject json = new JSONObject(jsonString);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        Iterator groupIterator = CONFIG_GROUPS.entrySet().iterator();

        while(groupIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) groupIterator.next();
            JSONObject groupJson = json.optJSONObject((String) entry.getKey());
            Iterator keyIterator = ((Iterable) entry.getValue()).iterator();

            while(keyIterator.hasNext()) {

                String key = (String) keyIterator.next();
                String spValue = groupJson != null ? groupJson.optString(key) : null;
                String spKey = (String) entry.getKey() + "_" + key;
                Logger2.d("CustomizeSettingsSp", "syncAllGroups, spKey = " + spKey + ", spValue = " + spValue);
                editor.putString(spKey, spValue);
            }

            // For a group registered with no keys, every top-level response key is written under
            // its own name, with no group prefix, and each write is applied on its own.
            if (((List) entry.getValue()).isEmpty()) {
                Iterator jsonKeys = json.keys();
                Intrinsics.checkNotNullExpressionValue(jsonKeys, "json.keys()");

                while(jsonKeys.hasNext()) {
                    String jsonKey = (String) jsonKeys.next();
                    Intrinsics.checkNotNullExpressionValue(jsonKey, "key");
                    String value = ActivityStateUtils.getString(json, jsonKey, (String) null);
                    Logger2.d("CustomizeSettingsSp", "syncGroupKeys, key = " + jsonKey + ", value = " + value);
                    editor.putString(jsonKey, value).apply();
                }
            }
        }

        // Applies all group_key writes together. Invalid JSON throws in the JSONObject constructor
        // before any edit is made, so a bad response leaves the stored values unchanged.
        editor.apply();
    } catch (Exception e) {
                Logger2.e("CustomizeSettingsSp", "syncAllGroups parse error, " + e);
            }
    }

    public final SharedPreferences getPrefs() {
        return prefs;
    }
}
