/*
 * Carries one queue snapshot mapped from JSON: rank, queue lengths and wait times split by VIP and
 * non-VIP, the requested game and region, and tags. parse and fromJson both build a new instance
 * from JSON text and ignore the receiver. The predicate methods classify the queued item from
 * gameCode, tags and user_type.
 */
package com.quavino.inner.core.push.data;

import com.zy16163.cloudphone.core.CloudPcUtil;
import com.zy16163.cloudphone.core.JsonUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataQueueStatus extends Response {
    @SerializedName("timeout")
    public boolean timeout = false;
    @SerializedName("starting")
    public boolean starting = false;
    @SerializedName("user_type")
    public String user_type;
    @SerializedName("ranking")
    public int rankNumber = 0;
    @SerializedName("channels")
    public String[] channels;
    @SerializedName("region")
    public String region;
    @SerializedName("tags")
    public ArrayList<String> tags;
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
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("show_ranking_time")
    public boolean showRankingTime = false;
    @SerializedName("vip_queue_len")
    public int vipQueueLen = 0;
    @SerializedName("non_vip_queue_len")
    public int nonVipQueueLen = 0;
    @SerializedName("vip_queue_time")
    public int vipQueueTime = 0;
    @SerializedName("non_vip_queue_time")
    public int nonVipQueueTime = 0;
    @SerializedName("ranking_time")
    public int rankQueueTime = 0;
    @SerializedName("notice_ranking")
    public int noticeRanking;
    @SerializedName("p_index")
    public int pIndex = -1;
    @SerializedName("private_region")
    public boolean isPrivateRegion = false;
    @SerializedName("w")
    public int w;
    @SerializedName("h")
    public int h;

    public boolean queueError;

    public static DataQueueStatus parse(String rawString) {
        return JsonUtil.fromJson(rawString, DataQueueStatus.class);
    }

    /**
     * True only while starting is set and the game is either a cloud PC according to CloudPcUtil
     * or carries the sharepc tag.
     */
    public boolean isCloudOrSharePcStarting() {
        return starting && (isCloudPc() || isSharePc());
    }

    public boolean isCloudPc() {
        return CloudPcUtil.isCloudPc(gameCode);
    }

    /**
     * A null tag list counts as not share PC rather than failing.
     */
    public boolean isSharePc() {
        return tags != null && tags.contains("sharepc");
    }

    /**
     * Only the exact user_type "vip" counts; a null or any other type is non-VIP.
     */
    public boolean isVip() {
        return "vip".equals(user_type);
    }

    @Override
    public DataQueueStatus fromJson(JSONObject jsonObject) {
        return DataQueueStatus.parse(jsonObject.toString());
    }
}
