/*
 * Handles the enqueue reply: a non-zero code logs the refusal and aborts the QueueHandler, and
 * code 0 does nothing here. data is not read.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.core.launcherv2.handler.QueueHandler;

import org.json.JSONObject;

/** The enqueue request's result: a refusal stops the queue stage; on success the queue pushes follow. */
public final class EnqueueCallback implements PushCallback {
    private final QueueHandler handler;

    public EnqueueCallback(QueueHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int code, String msg, JSONObject data) {
        if (code != 0) {
            Logger2.warn("Launcher", "enqueue refused", code, msg);
            handler.abort();
        }
    }
}
