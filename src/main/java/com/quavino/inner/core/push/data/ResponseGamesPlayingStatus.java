/*
 * Parses a games-playing push into a list of sessions, each built by DataGamesPlaying.parse, and
 * exposes the first active one and its encoder. getRuntimeEncoder goes through getFirstPlaying, so
 * both follow the same rule for what counts as active.
 */
package com.quavino.inner.core.push.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseGamesPlayingStatus extends Response {
    public final ArrayList<DataGamesPlaying> gamesPlaying = new ArrayList<>(1);

    @Override
    public Response fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // A missing data object or games_playing array makes the whole message null; entries that
        // are not objects are skipped.
        if (null == data) {
            return null;
        }
        JSONArray array = data.optJSONArray("games_playing");
        if (null == array) {
            return null;
        }
        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = array.optJSONObject(i);
            if (null != obj) {
                gamesPlaying.add(DataGamesPlaying.parse(obj.toString()));
            }
        }
        return this;
    }

    /**
     * 获取当前正在玩的游戏数据
     */
    public DataGamesPlaying getFirstPlaying() {
        if (gamesPlaying.isEmpty()) {
            return null;
        }
        DataGamesPlaying playing = gamesPlaying.get(0);
        // A first session with an empty status counts as no session.
        if (TextUtils.isEmpty(playing.status)) {
            playing = null;
        }
        return playing;
    }

    /**
     * 获取当前使用的编码器
     */
    public String getRuntimeEncoder() {
        // Returns an empty string when there is no active session or no input block, and otherwise
        // the encoder as parsed.
        DataGamesPlaying gamesPlaying = getFirstPlaying();
        if (gamesPlaying == null) {
            return "";
        }

        DataGamesPlaying.Input input = gamesPlaying.runtimeEncoder;
        if (input == null) {
            return "";
        }

        return input.encoder;
    }
}
