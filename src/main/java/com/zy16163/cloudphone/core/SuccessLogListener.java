/*
 * Shared success callback that logs the response message of a playing-status report at info level.
 */
package com.zy16163.cloudphone.core;

final class SuccessLogListener implements SuccessCallback<String> {
    static final SuccessLogListener INSTANCE = new SuccessLogListener();

    @Override
    public void onSuccess(String msg) {
        Logger2.info("ReporterImpl", "report playing status: " + msg);
    }
}
