/*
 * Populates one playing-game record from a JSON object by copying flat fields, expanding two
 * arrays and handing two nested objects to the shared JSON parser. fromJson fills the fields in
 * place and returns the same instance, and isRunning reads the status it set. Missing keys leave
 * strings as empty text and numbers as zero. The array and nested-object fields stay null.
 */
package com.quavino.android.enhance.push.data;

import com.zy16163.cloudphone.common.GameParams;
import com.zy16163.cloudphone.common.JsonHelper;
import com.zy16163.cloudphone.common.LockDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataGamesPlaying extends Response {
    public long createTime;
    public String gameCode;
    public String status;
    public String userId;
    public String region;
    public String regionName;
    public String gameName;
    public String gameType;
    public int[] gamePlatform;
    public String gameIcon;
    public boolean isPrivateRegion;
    public String[] channels;
    public String gatewayUrl;
    public LockDetail lockDetail;
    public GameParams params;
    public String runtimeEncoder;

    @Override
    public DataGamesPlaying fromJson(JSONObject json) {
        createTime = json.optLong("create_time");
        gameCode = json.optString("game_code");
        userId = json.optString("user_id");
        region = json.optString("region");
        regionName = json.optString("region_name");
        gameName = json.optString("game_name");
        gameType = json.optString("game_type");
        gameIcon = json.optString("game_icon");
        status = json.optString("status");
        isPrivateRegion = json.optBoolean("private_region", false);
        // gamePlatform stays null when the key is absent, and non-numeric entries become 0 through
        // optInt.
        JSONArray array = json.optJSONArray("game_platforms");
        if (array != null) {
            gamePlatform = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                gamePlatform[i] = array.optInt(i);
            }
        }
        // The same local is reused for channels, which likewise stays null when the key is absent.
        array = json.optJSONArray("channels");
        if (array != null) {
            channels = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                channels[i] = array.optString(i);
            }
        }
        gatewayUrl = json.optString("gateway_url");
        JSONObject obj = json.optJSONObject("lock_detail");
        if (obj != null) {
            // The nested object is turned back into text because the parser takes a string and a
            // target class.
            String str = obj.toString();
            lockDetail = JsonHelper.defaultParser.fromJson(str, LockDetail.class);
        }
        obj = json.optJSONObject("params");
        if (obj != null) {
            String str = obj.toString();
            params = JsonHelper.defaultParser.fromJson(str, GameParams.class);
        }
        // runtimeEncoder is null when there is no input object, and empty text when input has no
        // encoder key.
        obj = json.optJSONObject("input");
        if (obj != null) {
            runtimeEncoder = obj.optString("encoder", "");
        }
        return this;
    }

    /**
     * This is an exact, case-sensitive match, and a missing status was read as empty text, so it
     * does not count as running.
     */
    public boolean isRunning() {
        return "running".equals(status);
    }
}
