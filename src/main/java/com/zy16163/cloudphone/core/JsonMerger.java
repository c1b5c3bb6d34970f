/*
 * Merges two JSON objects into a new one, without writing to either input.
 */
package com.zy16163.cloudphone.core;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerger {
    public static JSONObject merge(JSONObject one, JSONObject another) {
        JSONObject result = new JSONObject();
        try {
            // Order matters: a key present in both inputs keeps another's value, so {a:1} and
            // {a:2} give {a:2}. Null inputs are skipped.
            for(JSONObject json : new JSONObject[]{one, another}) {
                if (json != null) {
                    Iterator<String> keys = json.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        result.put(key, json.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is logged, and the keys copied so far are still returned.
            Logger2.log(e);
        }
        return result;
    }
}
