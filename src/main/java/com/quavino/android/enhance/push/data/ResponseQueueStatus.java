/*
 * Wraps a DataQueueStatus built from a queue_status push's data object, and fromJson returns null
 * when data is missing.
 */
package com.quavino.android.enhance.push.data;

import org.json.JSONObject;

public class ResponseQueueStatus extends Response {
    public DataQueueStatus dataQueueStatus;

    @Override
    public ResponseQueueStatus fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        dataQueueStatus = new DataQueueStatus().fromJson(data);
        return this;
    }
}
