/*
 * Describes a granted play ticket and derives its remaining lifetime from a server countdown and a
 * base timestamp in epoch seconds. fromJson must run before the query methods, which read
 * timeLeft, current, gameCode and fastCreated.
 */
package com.quavino.android.enhance.push.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class DataTicket extends Response {
    public static final String KEY_CURRENT = "current";

    public String ticket;
    public String region;
    public String regionName;
    public String gameCode;
    public long expires;
    public String gameType;
    public String gameName;
    public int timeLeft;
    public String gatewayUrl;
    public int[] gamePlatform;
    public boolean fastCreated;
    public int pIndex = -1;
    public int lockWidth = 1280;
    public int lockHeight = 720;
    public String screen;
    public long current;

    @Override
    public DataTicket fromJson(JSONObject json) {
        // Stores the raw ticket text in jsonString before the typed fields are read.
        super.fromJson(json);
        ticket = json.optString("ticket", "");
        region = json.optString("region", "");
        regionName = json.optString("region_name", "");
        gameCode = json.optString("game_code", "");
        expires = json.optLong("expires", 0);
        gameType = json.optString("game_type", "");
        gameName = json.optString("game_name", "");
        // A missing time_left counts as 1 second rather than 0.
        timeLeft = json.optInt("time_left", 1);
        gatewayUrl = json.optString("gateway_url", "");
        fastCreated = json.optBoolean("fast_created");
        pIndex = json.optInt("p_index", -1);
        screen = json.optString("screen");
        JSONObject obj = json.optJSONObject("lock_detail");
        if (obj != null) {
            lockWidth = obj.optInt("width", lockWidth);
            lockHeight = obj.optInt("height", lockWidth);
        }
        // current is the moment timeLeft counts from, and without the key the parse time in epoch
        // seconds is used.
        current = json.optLong(KEY_CURRENT, System.currentTimeMillis() / 1000);
        return this;
    }

    public boolean isValidTicket() {
        return timeSecondsLeft() > 0 && !TextUtils.isEmpty(gameCode);
    }

    public boolean shouldNotify() {
        // Evaluates as (gameCode is neither listed code) or (fastCreated is false), so only a
        // fast-created ticket for one of those two codes returns false.
        return !"cloud_pc".equals(gameCode) && !"cloud_pc_high".equals(gameCode) || !fastCreated;
    }

    public long timeSecondsLeft() {
        // For example, timeLeft 30 and current 1000 with the clock at 1010 gives 20, and once the
        // clock passes 1030 the result clamps to 0.
        return Math.max(timeLeft + current - System.currentTimeMillis() / 1000, 0);
    }
}
