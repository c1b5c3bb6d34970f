/*
 * Reads the channel from the config NApi holds, fresh on each call, and compares it with one fixed
 * name.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

/** The app's distribution channel as the streaming SDK reads it. */
public final class ApkChannelUtil2 {
    private ApkChannelUtil2() {
    }

    public static String getChannel() {
        return NApi.getIns().getConfig().APK_CHANNEL;
    }

    /** Only the "green" (test) channel applies the server's RTC decoder blacklist on newer systems. */
    public static boolean useRtcBlacklist() {
        // With the literal first, a null channel gives false rather than throwing.
        return "green".equals(getChannel());
    }
}
