/*
 * Represents a ticket for a game session mapped from JSON, with a countdown measured against a
 * receipt timestamp. timeSecondsLeft combines time_left with current, which is the seconds clock
 * at creation or a value from the JSON. isValidTicket and shouldNotify build on the parsed fields.
 */
package com.quavino.inner.core.push.data;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.JsonUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DataTicket extends Response {
    @SerializedName("channels")
    public String[] channels;
    @SerializedName("region")
    public String region;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_platforms")
    public int[] gamePlatform;
    @SerializedName("screen")
    public String screen;
    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("ticket")
    public String ticket;
    @SerializedName("expires")
    public long expires;
    @SerializedName("lock_detail")
    public LockDetail lockDetail;
    @SerializedName("fast_created")
    public boolean fastCreated;

    /**
     * Seconds since epoch. It defaults to construction time and is replaced by a "current" JSON
     * value, which the queue_success dispatch in Response inserts before parsing.
     */
    @SerializedName("current")
    public long current = System.currentTimeMillis() / 1000;
    @SerializedName("time_left")
    private int timeLeft;

    @SerializedName("p_index")
    public int pIndex = -1;
    @SerializedName("play_id")
    public String playId = "";
    @SerializedName("private_region")
    public boolean isPrivateRegion = false;

    public static DataTicket parse(String rawString) {
        return JsonUtil.fromJson(rawString, DataTicket.class);
    }

    public boolean isValidTicket() {
        return timeSecondsLeft() > 0 && !TextUtils.isEmpty(gameCode);
    }

    /**
     * Adds time_left to current, subtracts the present second and clamps the result at 0. For
     * example, timeLeft 30, current 1000 and now 1010 give 20.
     */
    public long timeSecondsLeft() {
        long second = timeLeft + current - System.currentTimeMillis() / 1000;
        return Math.max(second, 0);
    }

    @Override
    public DataTicket fromJson(JSONObject jsonObject) {
        return DataTicket.parse(jsonObject.toString());
    }

    /**
     * Only a fast-created ticket for cloud_pc or cloud_pc_high suppresses the notification.
     */
    public boolean shouldNotify() {
        if (("cloud_pc".equals(gameCode) || "cloud_pc_high".equals(gameCode)) && fastCreated) {
            return false;
        }
        return true;
    }

    public static final String KEY_CURRENT = "current";
}
