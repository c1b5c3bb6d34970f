/*
 * Fills the reply to a get_status request from the data object, which ResponseResult.fromJson
 * hands over only when it is non-null. It keeps the first games_playing entry plus the queue and
 * ticket sections, and each is left null when its section is missing.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseGetStatus extends ResponseResult {
    public DataGamesPlaying playing = null;
    public DataQueueStatus queuing = null;
    public DataTicket ticket = null;

    @Override
    public void parseJsonData() {
        JSONArray list = data.optJSONArray("games_playing");
        if (list != null && list.length() > 0) {
            JSONObject obj = list.optJSONObject(0);
            if (obj != null) {
                playing = new DataGamesPlaying().fromJson(obj);
            }
        }
        JSONObject obj = data.optJSONObject("queue_status");
        if (obj != null) {
            queuing = new DataQueueStatus().fromJson(obj);
        }
        obj = data.optJSONObject("ticket");
        if (obj != null) {
            ticket = new DataTicket().fromJson(obj);
        }
    }
}
