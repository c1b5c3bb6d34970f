/*
 * Carries no fields, since the ticket_destroyed op alone is the signal.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponseTicketDestroyed extends Response {
    @Override
    public ResponseTicketDestroyed fromJson(JSONObject json) {
        return this;
    }
}
