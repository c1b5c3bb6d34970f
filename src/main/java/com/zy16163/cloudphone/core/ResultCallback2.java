/*
 * Joins the success and failure callbacks of one request in a single object.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONObject;

/** One callback for both outcomes of a request. */
public interface ResultCallback2<T> {
    void onSuccess(T data);

    void onFail(int code, String msg, JSONObject data);
}
