/*
 * event holds the data's "event" name, "" when absent, and raw keeps the whole data object for
 * other fields. A null data object leaves both null.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

public class EventData extends Data {

    public String event;
    public JSONObject raw;

    public EventData(String id) {
        super(id);
    }

    @Override
    public EventData fromJsonData(JSONObject data) {
        if (data == null) {
            return this;
        }
        event = data.optString("event");
        raw = data;
        return this;
    }

    @Override
    public String getOperate() {
        return "event";
    }
}
