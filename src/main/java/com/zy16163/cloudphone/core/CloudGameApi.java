/*
 * A singleton whose requestQuickAnswer builds one POST to the quick-answers endpoint and sends it
 * straight away. The result of type T, or the failure, goes to the caller's callbacks.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

/** The cloud game server's calls made outside the gateway socket. */
public final class CloudGameApi {
    private static final CloudGameApi INSTANCE = new CloudGameApi();

    private CloudGameApi() {
    }

    public static CloudGameApi getInstance() {
        return INSTANCE;
    }

    /**
     * Quick offer: hands the client's own offer for the device to the server, which answers with
     * the device's SDP answer (and a ticket for the auth that follows).
     */
    public <T> void requestQuickAnswer(String offer, String deviceId, String quality, Class<T> type,
            SuccessCallback<T> onSuccess, ResponseListener onFail) {
        // The URL comes from the config NApi holds, so the host follows that config.
        ApiRequest<T> request = new ApiRequest<T>(NApi.getIns().getConfig().getApi("/api/v2/quick-answers"), ApiRequest.POST, type) {
        };
        // The body carries sdp, device_id and quality, and both callbacks are attached before
        // send().
        request.putBody("sdp", offer).putBody("device_id", deviceId).putBody("quality", quality)
                .onSuccess(onSuccess).onFail(onFail).send();
    }
}
