/*
 * Fetches the signed-in user's game status through one shared instance, with success and failure
 * passed in as callbacks.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Reads the user's game status from the server: games playing, queue and ticket. */
public final class RequestClient {
    private static final RequestClient INSTANCE = new RequestClient();

    private RequestClient() {
    }

    public static RequestClient getInstance() {
        return INSTANCE;
    }

    /** GETs the status as type; the result comes on the main thread. */
    public <T> void request(Class<T> type, Function1<T, Unit> onSuccess, ResponseListener onFail) {
        // Each call builds and sends a new GET request; the same path is requested every time,
        // whatever type is given.
        new ApiRequest<T>(NApi.getIns().getConfig().getApi("/api/v2/users/@me/game-status"), ApiRequest.GET, type) {
        }.onSuccess(onSuccess::invoke).onFail(onFail).send();
    }
}
