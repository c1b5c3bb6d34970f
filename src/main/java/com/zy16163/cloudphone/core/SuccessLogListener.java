package com.zy16163.cloudphone.core;

/**
 * Only logs the playing-status response.
 */
final class SuccessLogListener implements com.quavino.android.enhance.network.SimpleHttp.SuccessListener<String> {
    static final SuccessLogListener INSTANCE = new SuccessLogListener();

    @Override
    public void onSuccess2(String msg) {
        Logger2.info("ReporterImpl", "report playing status: " + msg);
    }
}
