/*
 * A DataTicket type for the queue_success push, which Response builds with parse from the data
 * object after inserting the current receipt second.
 */
package com.quavino.inner.core.push.data;

import com.zy16163.cloudphone.core.JsonUtil;

import org.json.JSONObject;

public class ResponseQueueSuccess extends DataTicket {

    @Override
    public ResponseQueueSuccess fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        return this;
    }

    public static ResponseQueueSuccess parse(String rawString) {
        return JsonUtil.fromJson(rawString, ResponseQueueSuccess.class);
    }
}
