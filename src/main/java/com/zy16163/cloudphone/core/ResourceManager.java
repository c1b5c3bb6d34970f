/*
 * Loads one game's details through one shared instance; each call sends a new GET for the given
 * game code.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

/** Loads a game's details (its idle durations among them). */
public final class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public <T> void load(String gameCode, Class<T> type, SuccessCallback<T> onSuccess, ResponseListener onFail) {
        // The path template carries gameCode in its %s slot.
        ApiRequest<T> request = new ApiRequest<T>(NApi.getIns().getConfig().api("/api/v2/games/%s", gameCode), ApiRequest.GET, type) {
        };
        request.onSuccess(onSuccess).onFail(onFail).send();
    }
}
