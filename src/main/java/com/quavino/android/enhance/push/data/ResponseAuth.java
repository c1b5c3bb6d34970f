/*
 * Fills the reply to an auth request from the data object, which ResponseResult.fromJson hands
 * over only when it is non-null. Only the first games_playing entry is kept, and each of the four
 * fields stays null when its section is missing.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseAuth extends ResponseResult {
    public DataGamesPlaying playing = null;
    public DataQueueStatus queuing = null;
    public DataTicket ticket = null;
    public DataTicket ticketTips = null;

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
        // ticket_tips uses the same DataTicket layout, and without a current key its countdown
        // starts at parse time.
        obj = data.optJSONObject("ticket_tips");
        if (obj != null) {
            ticketTips = new DataTicket().fromJson(obj);
        }
    }
}
