/*
 * Callback that the host app implements to receive a session's errors, server events, loading
 * state and permission prompts.
 */
package com.quavino.gaming.api;

import com.quavino.gaming.api.handler.OnUserNotified;

import org.json.JSONObject;

/**
 * 接入方对会话事件的处理：错误、服务端事件、加载状态与权限请求。
 */
public interface IGamingDelegate {
    /** 会话出错或被关闭；source 为出错的会话视图。 */
    void onError(int code, String message, Object source);

    /**
     * A named event from the session, with its JSON payload.
     */
    void onEvent(String name, JSONObject data);

    /** 画面加载中（连接、重连）为 true，首帧到达后为 false。 */
    void onLoading(boolean loading);

    /** 会话需要某项权限时询问用户，结果经 notified 回传一次。 */
    void onRequestPermission(String type, OnUserNotified notified);
}
