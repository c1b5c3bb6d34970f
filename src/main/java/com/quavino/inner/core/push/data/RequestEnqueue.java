/*
 * Builds an enqueue request whose text form places the caller's payload, with the region added,
 * under data next to id and op.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEnqueue extends Request {
    private final String region;
    private JSONObject payload;

    public RequestEnqueue(String region, JSONObject obj) {
        super("enqueue");
        this.region = region;
        this.payload = obj;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("op", operation);
            // Writes region into the payload object itself, so the caller's JSONObject gains or
            // overwrites its region key on each toString.
            payload.put("region", this.region);
            obj.put("data", payload);
        } catch (JSONException e) {
        }
        return obj.toString();
    }
}
