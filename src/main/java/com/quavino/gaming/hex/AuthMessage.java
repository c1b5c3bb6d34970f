/*
 * Builds the "auth" handshake message for a streaming session and serializes it to JSON. The
 * constructors fix the credentials, game, screen size, quality, codec, live ticket and frame rate;
 * callers may also set decoders and extras before calling toString. toString wraps a data object
 * in the id/op envelope from Message2, asking AuthRequest to choose the real codec and add extra
 * fields, and DeviceInfo2 for the decoder entry.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthMessage extends Message2 {
    private final String userId;
    private final String token;
    private final String gameCode;
    private final int width;
    private final int height;
    private final String quality;
    private final String codec;
    public final String liveTicket;
    public final int fps;
    public List<String> decoders;
    public Map<String,Object> extras;

    public AuthMessage(
            String userId
            ,String token
            ,String gameCode
            ,int width
            ,int height
            ,String quality
            ,String codec
    ){
        // The message id is the current time in milliseconds as a string, so two messages built in
        // the same millisecond share an id.
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality =quality;
        this.codec = codec;
        // An empty ticket makes toString leave out the live_ticket key.
        this.liveTicket ="";
        // This constructor always uses 30 fps.
        this.fps = 30;
    }

    public AuthMessage(
            String userId
            ,String token
            ,String gameCode
            ,int width
            ,int height
            ,String quality
            ,String codec
            ,String liveTicket
            ,int fps
    ){
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality =quality;
        this.codec = codec;
        this.liveTicket =liveTicket;
        this.fps = fps;
    }

    public String getGameCode(){
        return gameCode;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    /**
     * Codec, liveTicket and fps are not checked, so a message can pass this check with a null
     * codec.
     */
    boolean isValid(){
        return !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(gameCode)
                && !TextUtils.isEmpty(quality)
                && width>0
            && height>0;
    }

    @Override
    public String toString(){
        // The envelope already holds "op":"auth" and the timestamp id.
        JSONObject object = getObject();
        JSONObject data = new JSONObject();
        try {
            data.put("user_id",userId);
            data.put("token",token);
            data.put("game_code",gameCode);
            data.put("w",width);
            data.put("h",height);
            data.put("quality",quality);
            data.put("platform", AppUtil.getPlatform());
            data.put("draw_mouse",1);
            data.put("fps",fps);
            data.put("version", NApi.getIns().getConfig().X_VER);
            if(!TextUtils.isEmpty(liveTicket))
                data.put("live_ticket",liveTicket);
            // The result depends on the decoders field, which must be set before toString for the
            // device's decoders to be taken into account.
            String realCodec =AuthRequest.getRealCodec(codec,decoders);
            data.put("codec",realCodec);
            // hevc is added before h264, so a codec string containing both names gives
            // ["hevc","h264"]; a null codec gives an empty array.
            JSONArray array = new JSONArray();
            if(realCodec!=null && realCodec.contains("hevc"))
                array.put("hevc");
            if(realCodec!=null &&realCodec.contains("h264"))
                array.put("h264");
            data.put("codecs",array);
            data.put("apk_decoder", DeviceInfo2.getApkDecoder(decoders));
            // Extras are added last, after every built-in key.
            AuthRequest.appendExtraAuthData(data, extras);
            object.put("data",data);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
