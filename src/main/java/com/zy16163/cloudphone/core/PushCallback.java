/*
 * Defines the result of one push request: a code, a message and the data object.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONObject;

/** Receives the server's result of a request sent over the global push socket. */
public interface PushCallback {
    void onResult(int code, String msg, JSONObject data);
}
