/*
 * Static helpers with one piece of shared state, externalIp, which setExternalIp writes and
 * getExternalIp reads. The other helpers are stateless. They cover parsing with fallbacks, dp
 * conversion against the system display, and null-tolerant view and JSON access. There is also a
 * click listener that keeps its own last-click time for each view.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

/**
 * Small helpers of the streaming SDK: number and text parsing, dp sizes, click handlers, and the
 * device's external IP as the server reported it.
 */
public final class ActivityStateUtils {
    /**
     * volatile lets a reader on any thread see the last value written. Until a non-empty IP is
     * set, the value is empty.
     */
    private static volatile String externalIp = "";
    private static final long CLICK_GAP_MS = 500;

    private ActivityStateUtils() {
    }

    public static long parseLong(String s, long fallback) {
        try {
            // Null becomes empty text, which fails to parse like any non-number. " 42 " gives 42,
            // while "4.2" and "" give the fallback.
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** An int from text; 0 when it is not a number. */
    public static int parse(String s) {
        // The narrowing cast keeps the low 32 bits, so "4294967297" gives 1.
        return (int) parseLong(s, 0);
    }

    public static int dpToPx(float dp) {
        // Uses the system display's density. At density 1.5, 10dp rounds to 15px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** s without the trailing c characters. */
    public static String trimEnd(String s, char c) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) end--;
        return s.substring(0, end);
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    /** A click listener that ignores clicks coming within half a second of the last one. */
    public static void setSafeClickListener(View view, View.OnClickListener listener) {
        if (view == null) return;
        // A one-element array lets the lambda update the time. Each view gets its own.
        final long[] last = {0};
        view.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            // The time is updated only on accepted clicks. Clicks at 1000ms and 1300ms: the second
            // is ignored. A click at 1600ms passes, since 600 is at least 500.
            if (now - last[0] < CLICK_GAP_MS) return;
            last[0] = now;
            listener.onClick(v);
        });
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static String getString(JSONObject json, String key, String fallback) {
        // A missing key or a JSON null both give the fallback, so a null never comes back in
        // optString's text form.
        if (json == null || !json.has(key) || json.isNull(key)) return fallback;
        return json.optString(key, fallback);
    }

    /** The device's external IP as the gateway saw it; region is kept for the log. */
    public static void setExternalIp(String ip, String region) {
        // An empty or null IP is ignored, and the earlier value is kept.
        if (TextUtils.isEmpty(ip)) return;
        externalIp = ip;
        Logger2.info("ActivityStateUtils", "external ip", ip, region);
    }

    public static String getExternalIp() {
        return externalIp;
    }
}
