/*
 * Builds the mobile auth message. It has AuthData's core fields plus a network operator
 * preference, a device id, devices to sync and extra parameters from AuthParamsProvider. Each
 * instance takes the current time in milliseconds as its id. The constructors differ only in which
 * optional fields they take and fill the rest with defaults. Only quality can change after
 * construction, through setQuality.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.quavino.android.enhance.utils.DevicesUtils;
import com.zy16163.cloudphone.common.AuthParamsProvider;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.zy16163.cloudphone.common.SdkInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuthData extends Data {

    public final String userId;
    public final String token;
    public final String gameCode;
    public final int width;
    public final int height;
    /**
     * Not final, unlike every other field here, so setQuality can change it before toString.
     */
    public String quality;
    public final String codec;
    public final String liveTicket;
    /**
     * A negative value means no preference: prefer_network_operator is sent only when the value is
     * zero or more.
     */
    public final int preferNetworkOperator;
    /**
     * A String here, so fps goes out as text, while AuthData sends a number.
     */
    public final String fps;
    public final String deviceId;
    public final List<String> syncDevices;


    /**
     * Short form: no live ticket, operator preference -1, fps "30", empty device id and no sync
     * devices.
     */
    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        liveTicket = "";
        preferNetworkOperator = -1;
        fps = "30";
        deviceId = "";
        syncDevices = null;
    }

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int preferNetworkOperator, String fps) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.preferNetworkOperator = preferNetworkOperator;
        this.fps = fps;
        this.deviceId = "";
        this.syncDevices = null;
    }

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int preferNetworkOperator, String fps, String deviceId, List<String> syncDevices) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.preferNetworkOperator = preferNetworkOperator;
        this.fps = fps;
        this.deviceId = deviceId;
        this.syncDevices = syncDevices;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getGameCode() {
        return gameCode;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    /**
     * Same required-field check as AuthData; deviceId, fps and codec are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(gameCode) && !TextUtils.isEmpty(quality) && width > 0 && height > 0;
    }

    @Override
    public String toString() {
        JSONObject object = getObject();

        JSONObject data = new JSONObject();

        try {
            data.put("user_id", userId);
            data.put("token", token);
            data.put("game_code", gameCode);
            data.put("w", width);
            data.put("h", height);
            data.put("quality", quality);
            data.put("platform", SdkInfo.getPlatform());
            data.put("fps", fps);
            data.put("version", 46);
            // device_id is always sent, and it is empty from the two shorter constructors.
            data.put("device_id", deviceId);
            data.put("sync_devices", new JSONArray(syncDevices));
            if (!TextUtils.isEmpty(liveTicket)) {
                data.put("live_ticket", liveTicket);
            }
            data.put("codec", codec);
            JSONArray array = new JSONArray();
            // Same derivation as AuthData: when codec contains both substrings, "hevc" is listed
            // before "h264".
            if (codec != null && codec.contains("hevc")) {
                array.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                array.put("h264");
            }
            data.put("codecs", array);
            data.put("apk_decoder", DevicesUtils.getCachedJson());

            // For example, -1 from the short constructor leaves the key out, while 0 is sent.
            if (preferNetworkOperator >= 0) {
                data.put("prefer_network_operator", preferNetworkOperator);
            }
            // Extra parameters are added after the fields above and before network_type.
            AuthParamsProvider.getInstance().appendTo(data);
            data.put("network_type", JsonConfigProvider.getNetworkType());
            object.put("data", data);
        } catch (JSONException e) {
        }

        return object.toString();
    }
}
