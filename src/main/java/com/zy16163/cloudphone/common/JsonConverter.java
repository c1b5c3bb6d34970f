/*
 * All instances share one static Gson with default settings; fromJson takes a reflective Type so
 * generic targets keep their type arguments.
 */
package com.zy16163.cloudphone.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON of the SDK's HTTP client (Gson). */
public class JsonConverter {
    private static final Gson GSON = new Gson();

    public String toJson(Object value) {
        return GSON.toJson(value);
    }

    public <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
