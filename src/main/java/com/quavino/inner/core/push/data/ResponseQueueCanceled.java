/*
 * Ignores the payload, so only the op and id set by Response.from carry meaning.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class ResponseQueueCanceled extends Response {

    @Override
    public Response fromJson(JSONObject jsonObject) {
        return this;
    }

}
