/*
 * Builds the auth message with user, token, game, resolution, quality and codec. Each instance
 * takes the current time in milliseconds as its id. isValid checks the required fields, and
 * toString assembles the data object from fixed values, the fields and a codec list derived from
 * the codec string.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.quavino.android.enhance.utils.DevicesUtils;
import com.zy16163.cloudphone.common.SdkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthData extends Data {
    public final String userId;
    public final String token;
    public final String gameCode;
    public final int width;
    public final int height;
    public final String quality;
    public final String codec;
    public final String liveTicket;
    public final int fps;


    /**
     * Short form: no live ticket, so toString leaves out live_ticket, and fps is 30.
     */
    public AuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        liveTicket = "";
        fps = 30;
    }

    public AuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int fps) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.fps = fps;
    }

    public String getGameCode() {
        return gameCode;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    /**
     * codec and fps are not checked; a width or height of zero or less fails the same way an empty
     * string does.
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
            data.put("draw_mouse", 1);
            data.put("fps", fps);
            // version and draw_mouse are fixed values, not fields.
            data.put("version", 46);
            if (!TextUtils.isEmpty(liveTicket)) {
                data.put("live_ticket", liveTicket);
            }
            data.put("codec", codec);
            // Built by substring checks on codec, with hevc always first: "h264,hevc" gives
            // ["hevc","h264"], "h264" gives ["h264"], and null or an unrelated string gives an
            // empty list.
            JSONArray array = new JSONArray();
            if (codec != null && codec.contains("hevc")) {
                array.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                array.put("h264");
            }
            data.put("codecs", array);
            data.put("apk_decoder", DevicesUtils.getCachedJson());
            object.put("data", data);
        } catch (JSONException e) {
        }

        return object.toString();
    }
}
