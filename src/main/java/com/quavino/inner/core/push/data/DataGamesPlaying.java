/*
 * Describes one running game session mapped from JSON by its field annotations, covering session
 * state, region, timing and encoder. Instances come from parse, which builds a new object from
 * JSON text. fromJson reuses parse and carries the receiver's envelope fields over. The helper
 * methods derive elapsed seconds and the session state from the parsed fields.
 */
package com.quavino.inner.core.push.data;

import com.zy16163.cloudphone.core.JsonUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DataGamesPlaying extends Response {
    @SerializedName("status")
    public String status;     // running or exiting
    @SerializedName("user_id")
    public String userId;
    @SerializedName("channels")
    public String[] channels;
    @SerializedName("region")
    public String region;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("play_id")
    public String playId = "";
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_platforms")
    public int[] gamePlatform;
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("gateway_url")
    public String gatewayUrl;
    /**
     * Start and create times are in seconds, since getPlayingSeconds multiplies them by 1000
     * before comparing them with the millisecond clock.
     */
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("is_hang_up")
    public boolean isHangUp = false;
    @SerializedName("lock_detail")
    public LockDetail lockDetail;
    @SerializedName("params")
    public GamesPlayingParams params;
    @SerializedName("private_region")
    public boolean isPrivateRegion;

    @SerializedName("input")
    public Input runtimeEncoder;

    public static DataGamesPlaying parse(String rawString) {
        return JsonUtil.fromJson(rawString, DataGamesPlaying.class);
    }

    @Override
    public DataGamesPlaying fromJson(JSONObject jsonObject) {
        // parse returns a fresh instance rather than filling this one, so the receiver's id, op
        // and raw JSON are copied onto it by hand.
        DataGamesPlaying dataGamesPlaying = DataGamesPlaying.parse(jsonObject.toString());
        dataGamesPlaying.id = this.id;
        dataGamesPlaying.op = this.op;
        dataGamesPlaying.jsonString = this.jsonString;
        return dataGamesPlaying;
    }

    /**
     * Prefers startTime, falls back to createTime, and returns 0 when neither is positive. For
     * example, startTime 1000 with a clock of 1,060,000 ms gives (1,060,000 - 1,000,000) / 1000 =
     * 60 seconds.
     */
    public long getPlayingSeconds() {
        long start = 0;
        if (startTime > 0) {
            start = startTime;
        } else if (createTime > 0) {
            start = createTime;
        } else {
            return 0;
        }
        return (System.currentTimeMillis() - start * 1000) / 1000;
    }

    /**
     * Only the exact status strings match, so a null or other status makes both isExiting and
     * isRunning false.
     */
    public boolean isExiting() {
        return "exiting".equals(status);
    }

    public boolean isRunning() {
        return "running".equals(status);
    }

    public final static class Input extends Response {
        @SerializedName("encoder")
        public String encoder;
    }
}
