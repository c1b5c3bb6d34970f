/*
 * Serializes a push-socket request as JSON with an id, the operation name and a data object that
 * is always empty.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request sent over the global push socket: {"id", "op", "data"}; the id pairs the server's
 * result with it.
 */
public class Request {
    /**
     * Taken from System.nanoTime when the instance is built, so the id is fixed per instance and
     * every toString call repeats it.
     */
    public final String id = String.valueOf(System.nanoTime());
    public final String operation;

    public Request(String operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("op", operation);
            obj.put("data", new JSONObject());
        } catch (JSONException e) {
            // not thrown for these values
        }
        return obj.toString();
    }
}
