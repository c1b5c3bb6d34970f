/*
 * Holds one cloud-game ticket and the stream settings derived from it. Gson annotations map the
 * JSON keys onto the fields, and copy can then overwrite the session identity fields from a pushed
 * DataTicket. Callers read resolution, orientation, quality and fps from it. Resolution comes from
 * the lock detail or a 1280x720 default. Quality is negotiated by setQuality, which caps the
 * wanted quality at a maximum on a four-step ladder, and getQuality falls back to high until a
 * quality is present.
 */
package com.quavino.gaming.core;

import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NApi;
import com.quavino.inner.core.push.data.DataTicket;
import com.quavino.inner.core.push.data.LockDetail;
import com.zy16163.cloudphone.core.Logger2;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class TicketResponse extends SimpleHttp.Response {
    /**
     * Quality names form a ladder bluray > high > middle > low; qualityToLevel ranks them 3, 2, 1
     * and 0, and any other string, QUALITY_UNKNOWN included, also ranks 0.
     */
    public static final String QUALITY_BLURAY="bluray";
    public static final String QUALITY_HIGH="high";
    public static final String QUALITY_MIDDLE="middle";
    public static final String QUALITY_LOW="low";
    public static final String QUALITY_UNKNOWN="";

    @SerializedName("ticket")
    public String ticket;

    @SerializedName("game_code")
    public String gameCode;

    @SerializedName("game_name")
    public String gameName;

    @SerializedName("gateway_url")
    public String gatewayUrl;

    @SerializedName("region")
    public String region;

    @SerializedName("region_name")
    public String regionName;

    /**
     * Queue lengths and times stay 0 when the JSON omits them.
     */
    @SerializedName("vip_queue_len")
    public int vip_queue_len;

    @SerializedName("vip_queue_time")
    public int vip_queue_time;

    @SerializedName("non_vip_queue_len")
    public int non_vip_queue_len;

    @SerializedName("non_vip_queue_time")
    public int non_vip_queue_time;

    @SerializedName("lock_detail")
    public LockDetail lockDetail;

    @SerializedName("game_type")
    public String gameType;

    /**
     * playId starts empty rather than null, but copy replaces it with whatever the DataTicket
     * holds, null included.
     */
    @SerializedName("play_id")
    public String playId="";

    @SerializedName("game_icon")
    public String gameIcon;

    @SerializedName("screen")
    public String screen;

    @SerializedName("expires")
    public long expires;

    public int ticketWidth;

    public int ticketHeight;

    public String quality;

    /**
     * Frame rate is kept as a string, and "30" stays until something overwrites it.
     */
    public String fps="30";

    public HashMap<String, List<String> > shadowDevices;

    public List<String> syncDevices;

    public int lastWidth;
    public long bandwidth;

    public int preferOperator=-1;
    public TicketResponse() {
    }

    public boolean isPort() {
        // Only the exact string "vertical" means portrait; null or any other value gives false.
        return "vertical".equals(screen);
    }

    private int qualityToLevel(String quality) {
        if (QUALITY_BLURAY.equals(quality))
            return 3;
        if (QUALITY_HIGH.equals(quality))
            return 2;
        if (QUALITY_MIDDLE.equals(quality))
            return 1;
        return 0;
    }

    /**
     * Level 0 and anything outside 1..3 map to low, so a round trip through qualityToLevel turns
     * every unrecognised name into "low".
     */
    private String levelToQuality(int level) {
        if (3 == level)
            return QUALITY_BLURAY;
        if (2 == level)
            return QUALITY_HIGH;
        if (1 == level)
            return QUALITY_MIDDLE;
        return QUALITY_LOW;
    }

    /**
     * Example: want bluray (3) with max high (2) gives min 2, stored as high; a null or unknown
     * max ranks 0, so the result drops to low whatever was wanted.
     */
    public void setQuality(String wantQuality, String maxQuality) {
        //实际使用的清晰度取两个参数中较低的一个
        this.quality = levelToQuality(Math.min(qualityToLevel(wantQuality), qualityToLevel(maxQuality)));
        Logger2.info("Launcher", "wantQuality quality:" + wantQuality + ",maxQuality:" + maxQuality + ",set" + quality);
    }

    public String getQuality() {
        // While quality is null or empty, high is reported. After setQuality it is never empty,
        // because levelToQuality always returns a named level.
        return TextUtils.isEmpty(quality) ? QUALITY_HIGH : quality;
    }

    public String getFps() {
        return this.fps;
    }

    /**
     * Overwrites nine identity fields in place from the DataTicket and returns this for chaining.
     * Queue data, screen, expires, quality, fps and the device lists keep their current values.
     */
    public TicketResponse copy(DataTicket ticketInfo) {
        this.ticket = ticketInfo.ticket;
        this.gameName = ticketInfo.gameName;
        this.gameCode = ticketInfo.gameCode;
        this.gatewayUrl = ticketInfo.gatewayUrl;
        this.region = ticketInfo.region;
        this.regionName = ticketInfo.regionName;
        this.lockDetail = ticketInfo.lockDetail;
        this.gameType= ticketInfo.gameType;
        this.playId = ticketInfo.playId;
        return this;
    }

    public int getWidth() {
        // Lock detail dimensions win only when positive; a missing lock detail or a width of 0
        // gives 1280, paired with 720 in getHeight.
        if (lockDetail != null && lockDetail.width > 0)
            return lockDetail.width;
        return 1280;
    }

    public int getHeight() {
        if (lockDetail != null && lockDetail.height > 0)
            return lockDetail.height;
        return 720;
    }

    public void log() {
        // 打印调试
        if (NApi.getIns().IS_DEV) {
            Logger2.info("_NApi_", "val gateway = \"" + gatewayUrl + "\"");
            Logger2.info("_NApi_", "val region = \"" + region + "\"");
            Logger2.info("_NApi_", "val gameCode = \"" + gameCode + "\"");
            Logger2.info("_NApi_", "val gameName = \"" + gameName + "\"");
            if (syncDevices != null) {
                Logger2.info("_NApi_", "val sync_devices = \"" + TextUtils.join(",", syncDevices) + "\"");
            }
        }
    }
}
