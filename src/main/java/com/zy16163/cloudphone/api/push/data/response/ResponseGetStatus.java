package com.zy16163.cloudphone.api.push.data.response;

/**
 * Push response whose data needs no parsing beyond the base fields.
 */
public class ResponseGetStatus extends ResponseResult {

    @Override
    public void parseJsonData() {
    }
}
