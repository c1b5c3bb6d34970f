/*
 * Collects every games_playing entry of a status push into a list and exposes the first one as the
 * current game. Only JSON-object entries are parsed, and any others are skipped. Without data,
 * fromJson returns null.
 */
package com.quavino.android.enhance.push.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseGamesPlayingStatus extends Response {
    public final ArrayList<DataGamesPlaying> gamesPlaying = new ArrayList<>(1);

    @Override
    public Response fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONArray arr = data.optJSONArray("games_playing");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj2 = arr.optJSONObject(i);
                if (obj2 != null) {
                    gamesPlaying.add(new DataGamesPlaying().fromJson(obj2));
                }
            }
        }
        return this;
    }

    public DataGamesPlaying getFirstPlaying() {
        if (gamesPlaying.isEmpty()) return null;
        DataGamesPlaying playing = gamesPlaying.get(0);
        // Only the first entry is checked, and an empty status means no active game even if later
        // entries exist.
        return !TextUtils.isEmpty(playing.status) ? playing : null;
    }

    public String getRuntimeEncoder() {
        DataGamesPlaying playing = getFirstPlaying();
        // Returns empty text only when no game is active, and an active game without an input
        // object yields null.
        return playing == null ? "" : playing.runtimeEncoder;
    }
}
