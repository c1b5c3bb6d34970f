/*
 * Reads the reply to an auth request. After ResponseResult.fromJson stores data, parseJsonData
 * fills the first running game, the queue status, the ticket, and a second ticket from
 * ticket_tips, leaving each null when its key is absent.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseAuth extends ResponseResult {
    public DataGamesPlaying playing = null;
    public DataQueueStatus queuing = null;
    public DataTicket ticket = null;
    public DataTicket ticketTips = null;

    @Override
    protected void parseJsonData() {
        JSONArray tmpArray = data.optJSONArray(
                "games_playing");
        // Only the first element of games_playing is kept; an empty array or a non-object first
        // element leaves playing null.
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
        object = data.optJSONObject(
                "ticket_tips");
        if (null != object) {
            ticketTips = new DataTicket().fromJson(object);
        }
    }
}
