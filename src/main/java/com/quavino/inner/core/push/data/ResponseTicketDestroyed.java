/*
 * Carries no fields, and fromJson returns itself, so only the op and id from Response.from matter.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class ResponseTicketDestroyed extends Response {

    @Override
    public ResponseTicketDestroyed fromJson(JSONObject jsonObject) {
        return this;
    }
}
