/*
 * Wraps a DataQueueStatus parsed from the data object. Without data, fromJson returns null and
 * Response.from drops the message.
 */
package com.quavino.inner.core.push.data;

import org.json.JSONObject;

public class ResponseQueueStatus extends Response {
    public DataQueueStatus dataQueueStatus;

    @Override
    public ResponseQueueStatus fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (null == data) {
            return null;
        }
        dataQueueStatus = DataQueueStatus.parse(data.toString());
        return this;
    }
}
