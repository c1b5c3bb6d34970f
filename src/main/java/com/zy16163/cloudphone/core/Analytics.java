/*
 * Keeps one process-wide timeline. setGameCode resets it, track appends step:elapsed-ms entries,
 * and flush hands them to the Analytics3 service found through ServiceLocator. Every access to the
 * step list happens under the class lock.
 */
package com.zy16163.cloudphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The streaming session's timeline: each tracked step with its time since the session's game
 * code was set; flush sends the steps so far to the app's analytics as one "gaming_timeline"
 * action and starts over.
 */
public final class Analytics {
    private static final List<String> steps = new ArrayList<>();
    private static String gameCode = "";
    /**
     * Set at class load, so steps tracked before any setGameCode are timed from then.
     */
    private static long beginMs = System.currentTimeMillis();

    private Analytics() {
    }

    public static synchronized void setGameCode(String code) {
        gameCode = code == null ? "" : code;
        beginMs = System.currentTimeMillis();
        steps.clear();
    }

    public static synchronized void track(String step) {
        // Example: setGameCode at 10000ms, then track("connect") at 10250ms, adds "connect:250".
        steps.add(step + ":" + (System.currentTimeMillis() - beginMs));
    }

    public static void flush() {
        Map<String, Object> attrs = new HashMap<>();
        synchronized (Analytics.class) {
            // An empty timeline sends nothing. Otherwise the steps are cleared before sending, so
            // a failed send loses them.
            if (steps.isEmpty()) return;
            attrs.put("game_code", gameCode);
            attrs.put("steps", String.join(",", steps));
            steps.clear();
        }
        try {
            // Runs outside the lock, so track and setGameCode are not held up by the send. A
            // RuntimeException from it is only logged.
            ServiceLocator.getService(Analytics3.class).trackAction("gaming_timeline", attrs);
        } catch (RuntimeException e) {
            Logger2.warn("Analytics", e);
        }
    }
}
