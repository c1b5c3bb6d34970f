/*
 * Reads the reply to a get_status request. parseJsonData runs after ResponseResult.fromJson has
 * stored a non-null data object, and it fills the first running game, queue status and ticket,
 * each left null when absent.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseGetStatus extends ResponseResult {
    public DataGamesPlaying playing = null;
    public DataQueueStatus queuing = null;
    public DataTicket ticket = null;

    @Override
    public void parseJsonData() {
        JSONArray tmpArray = data.optJSONArray(
                "games_playing");
        // Only the first games_playing element is used; an empty array leaves playing null.
        if (null != tmpArray && tmpArray.length() > 0) {
            JSONObject object;
            object = tmpArray.optJSONObject(
                    0);
            if (null != object) {
                playing = new DataGamesPlaying().fromJson(object);
            }
        }
        JSONObject object = data.optJSONObject(
                "queue_status");
        if (null != object) {
            queuing = new DataQueueStatus().fromJson(object);
        }
        object = data.optJSONObject(
                "ticket");
        if (null != object) {
            ticket = new DataTicket().fromJson(object);
        }
    }
}
