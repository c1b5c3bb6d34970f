/*
 * Carries no fields, since receiving a queue_canceled op is the whole signal.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponseQueueCanceled extends Response {
    @Override
    public Response fromJson(JSONObject json) {
        return this;
    }
}
