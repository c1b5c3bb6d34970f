/*
 * Supplies three shared buses and a factory that binds each new bus to the main thread's id, so
 * every bus accepts calls only from that thread.
 */
package com.netease.android.cloudgame.event;

import android.os.Looper;

import com.zy16163.cloudphone.core.EventBusApi;

public final class EventBus {

    static boolean debug;

    public static final EventBusApi global = createBus("GLOBAL");

    public static final EventBusApi lifecycle = createBus("LIFECYCLE");

    public static final EventBusApi contact = createBus("CONTACT");

    public static EventBusApi createBus(String tag) {
        return new ThreadBoundEventBus(tag, Looper.getMainLooper().getThread().getId());
    }
}
