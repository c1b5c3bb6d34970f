/*
 * Holds one queue-position snapshot read from a flat JSON object, and fromJson overwrites each
 * parsed field in place and returns the same instance.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class DataQueueStatus extends Response {
    public String region;
    public String gameCode;
    public String regionName;
    public String gameType;
    public String gameName;
    public int rankNumber = 0;
    public int vipQueueLen = 0;
    public int nonVipQueueLen = 0;
    public int vipQueueTime = 0;
    public int nonVipQueueTime = 0;
    public int rankQueueTime = 0;
    public String gameIcon;
    public int pIndex = -1;
    public int h;
    public int w;
    public boolean queueError;

    @Override
    public DataQueueStatus fromJson(JSONObject json) {
        region = json.optString("region", "");
        gameCode = json.optString("game_code", "");
        regionName = json.optString("region_name", "");
        gameType = json.optString("game_type", "");
        gameName = json.optString("game_name", "");
        // Rank, queue lengths and wait times fall back to 0 when their keys are missing or not
        // numeric.
        rankNumber = json.optInt("ranking");
        vipQueueLen = json.optInt("vip_queue_len");
        nonVipQueueLen = json.optInt("non_vip_queue_len");
        vipQueueTime = json.optInt("vip_queue_time");
        nonVipQueueTime = json.optInt("non_vip_queue_time");
        rankQueueTime = json.optInt("ranking_time");
        gameIcon = json.optString("game_icon");
        // pIndex uses -1 as its absent value, which matches the field's initializer, while w and h
        // fall back to 0.
        pIndex = json.optInt("p_index", -1);
        w = json.optInt("w", 0);
        h = json.optInt("h", 0);
        return this;
    }
}
