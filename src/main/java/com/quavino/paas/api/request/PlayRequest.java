/*
 * Request body for starting a play session, serialized by Gson under the snake_case names in its
 * annotations. The defaults ask for a mobile game at 1280x720, bluray quality, high fps and the
 * fastest_region queue mode. Helpers derive the orientation-free sides and the PC flag from these
 * fields.
 */
package com.quavino.paas.api.request;

import com.zy16163.cloudphone.core.GameTypeUtil;
import com.zy16163.cloudphone.core.JsonUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class PlayRequest implements Serializable {

    /**
     * 云游戏编码
     */
    @SerializedName("game_code")
    public String gameCode = "";

    @SerializedName("game_type")
    public String gameType = "mobile";


    @SerializedName("width")
    public int preferredWidth = 1280;

    @SerializedName("height")
    public int preferredHeight = 720;

    /**
     * 首选的视频质量
     */
    @SerializedName("quality")
    public String preferredQuality = "bluray";

    @SerializedName("max_quality")
    public String maxQuality = "bluray";

    /**
     * 首选的帧率
     */
    @SerializedName("fps")
    public String preferredFps = "high";

    /**
     * 服务器队列的策略
     */
    @SerializedName("queue_mode")
    public String preferredQueueMode = "fastest_region";
    /**
     * 对接商的扩张数据
     */
    @SerializedName("merchant_ext_data")
    public HashMap<String, Object> merchantExtData = new HashMap<>();

    /**
     * 通知sdk停止所有行为
     */
    @SerializedName("abort")
    public volatile boolean abort = false;

    /**
     * 客户端的功能列表
     */
    @SerializedName("client_feature")
    public HashMap<String, Object> clientFeature = new HashMap<>();

    /**
     * With the defaults this returns 1280 and getShortSide returns 720, whichever field holds
     * which value.
     */
    public int getLongSide() {
        return Math.max(preferredHeight, preferredWidth);
    }

    public int getShortSide() {
        return Math.min(preferredHeight, preferredWidth);
    }

    public boolean isPcGame() {
        return GameTypeUtil.isPcGame(gameType);
    }

    @Override
    public String toString() {
        // Appends Object.toString after the JSON, adding the class name and identity hash.
        return JsonUtil.toJson(this) + " =>" + super.toString();
    }
}
