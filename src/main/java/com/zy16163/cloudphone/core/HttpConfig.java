/*
 * Default HTTP settings that subclasses override. Most getters return empty or null values, retry
 * and error handling decline, and JSON goes through a new Gson each call.
 */
package com.zy16163.cloudphone.core;

import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class HttpConfig {
    public String getBaseUrl() {
        return "";
    }

    public String buildUrl(String suffix) {
        // Plain concatenation: with the default empty base, buildUrl("/a") gives "/a".
        return this.getBaseUrl() + suffix;
    }

    public String formatUrl(String format, Object... args) {
        // The base URL becomes part of the format string, so any format specifiers in it are also
        // expanded.
        return String.format(this.getBaseUrl() + format, args);
    }

    public String getChannel() {
        return "netease";
    }

    /** The cookie sent with each request; none by default. */
    public String getCookie() {
        return null;
    }

    public String getSecret() {
        return null;
    }

    public Interceptor getInterceptor() {
        return null;
    }

    public Map<String, String> getHeaders() {
        // Logs an error and returns null when a subclass has not supplied headers.
        Logger2.error("not init, please double check 'HttpConfig' !!");
        return null;
    }

    public boolean shouldRetry(Object data){
        return false;
    }

    public boolean handleError(int code, String requestUrl, JSONObject errorObj, String msg, ApiRequest request) {
        return false;
    }

    public <T> T fromJson(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    public String toJson(Object obj) {
        return new Gson().toJson(obj);
    }
}
