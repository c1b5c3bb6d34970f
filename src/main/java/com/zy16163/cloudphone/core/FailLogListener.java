/*
 * Shared response listener that logs the code and message of a failed playing-status report as a
 * warning.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONObject;

final class FailLogListener implements ResponseListener {
    static final FailLogListener INSTANCE = new FailLogListener();

    @Override
    public void onResponse(int code, String msg, JSONObject jsonObject) {
        Logger2.warn("ReporterImpl", "report playing status fail: " + code + ", " + msg);
    }
}
