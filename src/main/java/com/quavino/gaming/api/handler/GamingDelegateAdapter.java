/*
 * IGamingDelegate base whose error, event and loading callbacks do nothing, so subclasses override
 * only what they need; permission requests are granted at once.
 */
package com.quavino.gaming.api.handler;

import com.quavino.gaming.api.IGamingDelegate;

import org.json.JSONObject;

public class GamingDelegateAdapter implements IGamingDelegate {
    @Override
    public void onError(int i, String client, Object session) {

    }

    @Override
    public void onEvent(String type, JSONObject args) {

    }

    @Override
    public void onLoading(boolean visible) {

    }

    /**
     * Calls proceed(true) synchronously, so consent arrives before this method returns; a null
     * callback throws NullPointerException.
     */
    @Override
    public void onRequestPermission(String arg, OnUserNotified callback) {
        // 默认同意
        callback.proceed(true);
    }

}
