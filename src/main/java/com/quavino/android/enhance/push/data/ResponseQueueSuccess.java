/*
 * Parses a queue_success push as a DataTicket, and a null data object leaves every ticket field at
 * its default, so isValidTicket returns false.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponseQueueSuccess extends DataTicket {
    @Override
    public ResponseQueueSuccess fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        super.fromJson(json);
        return this;
    }
}
