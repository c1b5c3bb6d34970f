/*
 * Requests the saved key mappings of one game through a single shared instance. fetchMapping
 * builds a GET request for the game's key-mappings path, sends mappingKey as the request's "key"
 * value, and hands the parsed result or the failure to the given callbacks.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

/** Fetches a game's key mappings for the virtual game pad. */
public final class MappingRequester {
    private static final MappingRequester INSTANCE = new MappingRequester();

    private MappingRequester() {
    }

    public static MappingRequester getInstance() {
        return INSTANCE;
    }

    /** GET the mappings saved for the game under mappingKey (the game code and its orientation). */
    public <T> void fetchMapping(String gameCode, String mappingKey, Class<T> type,
            SuccessCallback<T> onSuccess, ResponseListener onFail) {
        ApiRequest<T> request = new ApiRequest<T>(NApi.getIns().getConfig().api("/api/v2/games/%s/key-mappings", gameCode), ApiRequest.GET, type) {
        };
        request.putBody("key", mappingKey).onSuccess(onSuccess).onFail(onFail).send();
    }
}
