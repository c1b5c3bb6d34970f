/*
 * Answers the launcher's questions about server endpoints and mode. It reads NApi's config on
 * every call instead of caching it.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;

/** The launcher's server endpoints and API mode. */
public final class ApiGetter {
    private ApiGetter() {
    }

    /** Where a ticket is asked for (POST). */
    public static String getBaseUrl() {
        return NApi.getIns().getConfig().getApi("/api/v2/tickets");
    }

    /** The speed test's settings (GET). */
    public static String getSpeedTestUrl() {
        return NApi.getIns().getConfig().getApi("/api/v2/speed-test");
    }

    /** This app talks to its own backend (API type ZY), not the PaaS one. */
    public static boolean isPaasApi() {
        // Always false here.
        return false;
    }

    /** Merchant (partner) mode: a merchant code is set. */
    public static boolean isMerchantMode() {
        String code = NApi.getIns().getConfig().MERCHANT_CODE;
        // A null or empty merchant code means normal mode.
        return code != null && !code.isEmpty();
    }

    /** Local mode queues without the push channel; the app uses global push only when enabled. */
    public static boolean isLocalMode() {
        // Inverts the push flag: ENABLE_GLOBAL_PUSH set to true gives false.
        return !NApi.getIns().getConfig().ENABLE_GLOBAL_PUSH;
    }

    public static boolean isSystemIdEnabled() {
        // Always false here.
        return false;
    }
}
