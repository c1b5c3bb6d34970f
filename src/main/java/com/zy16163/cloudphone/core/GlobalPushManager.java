/*
 * Lazily creates one shared manager that owns a ConfigStore, a LogUploader, a PushCallbacks object
 * and a listener set, all built in the constructor; the static getConfigStore and dispatchMessage
 * helpers reach them through getInstance.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;
import com.quavino.inner.core.push.data.Request;

import java.util.HashSet;

public class GlobalPushManager {
    private static GlobalPushManager instance = null;
    private final ConfigStore configStore;
    private final LogUploader sessionStore;
    private final PushCallbacks callbacks;
    private final HashSet<Object> listeners;

    public static GlobalPushManager getInstance() {
        // The fast path reads the field once without locking; only a null result falls through to
        // the synchronized block.
        GlobalPushManager local = instance;
        if (local != null) {
            return local;
        }
        synchronized (GlobalPushManager.class) {
            // Rechecked under the class lock so two threads that both saw null create just one
            // instance.
            if (instance != null) {
                return instance;
            }
            instance = new GlobalPushManager();
            return instance;
        }
    }

    public static ConfigStore getConfigStore() {
        return getInstance().configStore;
    }

    public static void dispatchMessage(String str) {
        getInstance().applyGlobalPush(str);
    }

    public void applyGlobalPush(String str) {
        boolean z = NApi.getIns().getConfig().ENABLE_GLOBAL_PUSH;
    }

    public void onRequest(Request request, PushCallback pushCallback) {
        boolean z = NApi.getIns().getConfig().ENABLE_GLOBAL_PUSH;
    }

    public GlobalPushManager() {
        this.configStore = new ConfigStore();
        this.sessionStore = new LogUploader();
        this.callbacks = new PushCallbacks();
        this.listeners = new HashSet<>();
    }
}
