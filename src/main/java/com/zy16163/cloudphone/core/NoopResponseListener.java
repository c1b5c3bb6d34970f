/*
 * Shared response listener that does nothing, used where a request's failure outcome is to be
 * ignored.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONObject;

final class NoopResponseListener implements ResponseListener {
    static final NoopResponseListener INSTANCE = new NoopResponseListener();

    @Override
    public void onResponse(int code, String msg, JSONObject jsonObject) {

    }
}
