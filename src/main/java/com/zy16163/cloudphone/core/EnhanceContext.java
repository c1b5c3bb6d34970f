/*
 * Sends streaming-session reports through one shared Tracker. Each report copies the common values
 * set by put, overlays the call's own params and then adds its code, event or rows. The report is
 * queued on a single daemon thread, which looks up Analytics3 and calls trackAction. Reports
 * therefore reach analytics in the order they were sent, and a failed send only logs a warning.
 */
package com.zy16163.cloudphone.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The streaming SDK's reporting: codes (1999 connected, 1006 failed, ...), events and network
 * status rows go to the app's analytics as actions, with the values {@link Tracker#put} set.
 */
public final class EnhanceContext {
    private static final Tracker tracker = new Tracker();
    /**
     * A single daemon thread runs tasks one at a time in submit order and does not keep the
     * process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cg-report");
        t.setDaemon(true);
        return t;
    });

    private EnhanceContext() {
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /** Runs report work off the main thread. */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static final class Tracker {
        private final Map<String, Object> common = new HashMap<>();

        /** A value sent with every later report. */
        public synchronized void put(String key, Object value) {
            common.put(key, value);
        }

        public void reportCode(int code, Map<String, ?> params) {
            Map<String, Object> attrs = attributes(params);
            // code is put after params, so a "code" key in params is overwritten.
            attrs.put("code", code);
            send("gaming_code", attrs);
        }

        public void reportError(int code, Map<String, ?> params) {
            Map<String, Object> attrs = attributes(params);
            attrs.put("code", code);
            send("gaming_error", attrs);
        }

        public void reportEvent(String event) {
            reportEvent(event, null);
        }

        public void reportEvent(String event, Map<String, ?> params) {
            Map<String, Object> attrs = attributes(params);
            attrs.put("event", event);
            send("gaming_event", attrs);
        }

        /** Network status rows, sent together. */
        public void upload(List<? extends Map<String, Object>> rows) {
            Map<String, Object> attrs = attributes(null);
            // The rows list itself goes into the map, not a copy of it.
            attrs.put("rows", rows);
            send("gaming_network_status", attrs);
        }

        /**
         * Synchronized with put, so the copy sees the whole common map. params override common
         * values with the same key, and null params add nothing.
         */
        private synchronized Map<String, Object> attributes(Map<String, ?> params) {
            Map<String, Object> attrs = new HashMap<>(common);
            if (params != null) attrs.putAll(params);
            return attrs;
        }

        private void send(String action, Map<String, Object> attrs) {
            execute(() -> {
                try {
                    ServiceLocator.getService(Analytics3.class).trackAction(action, attrs);
                } catch (RuntimeException e) {
                    Logger2.warn("EnhanceContext", e);
                }
            });
        }
    }
}
