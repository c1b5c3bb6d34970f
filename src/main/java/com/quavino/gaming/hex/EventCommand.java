/*
 * Parses an "event" message. fromJsonData keeps the whole JSON object and its "event" string,
 * which is "" when the key is missing; a null object leaves both fields unchanged.
 */
package com.quavino.gaming.hex;

import org.json.JSONObject;

public class EventCommand extends Message2 {
    public String eventName;
    public JSONObject eventJson;

    @Override
    public EventCommand fromJsonData(JSONObject jSONObject) {
        if (jSONObject == null) {
            return this;
        }
        this.eventName = jSONObject.optString("event");
        this.eventJson = jSONObject;
        return this;
    }

    public EventCommand(String str) {
        super(str);
    }

    @Override
    public String getOperate() {
        return "event";
    }
}
