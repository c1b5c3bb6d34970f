/*
 * Receives a failed request: business error code, message and the server's data, which may be
 * null.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONObject;

/**
 * 请求失败的回调：业务错误码、错误信息与服务端返回的数据（可能为 null）。
 */
public interface ResponseListener {
    void onResponse(int code, String msg, JSONObject data);
}
