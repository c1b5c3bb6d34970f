/*
 * Gives one shared instance whose subscribe reports failure at once.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

/**
 * Subscriptions to responses the server pushes over the global push socket (a QR code for a
 * virtual gamepad, ...). This app runs without the global push (ENABLE_GLOBAL_PUSH off), so a
 * subscriber is told at once that none will come (code 9001).
 */
public final class ResponseSubscriber {
    private static final ResponseSubscriber INSTANCE = new ResponseSubscriber();

    private ResponseSubscriber() {
    }

    public static ResponseSubscriber getInstance() {
        return INSTANCE;
    }

    public <T> void subscribe(Class<T> type, SuccessCallback<T> onResponse, ResponseListener onFail) {
        // Logs the requested type and the ENABLE_GLOBAL_PUSH value, then fails.
        Logger2.info("ResponseSubscriber", "no global push, no", type.getSimpleName(), NApi.getIns().getConfig().ENABLE_GLOBAL_PUSH);
        // Runs synchronously inside subscribe; onResponse is never called, so a caller must handle
        // the failure path.
        onFail.onResponse(9001, "global push is off", null);
    }
}
