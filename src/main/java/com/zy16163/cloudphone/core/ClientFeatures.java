/*
 * Each public check reads one key of the PlayRequest's clientFeature map through the shared on
 * helper, so every feature follows the same truth rule.
 */
package com.zy16163.cloudphone.core;

import com.quavino.paas.api.request.PlayRequest;

/**
 * The client features a start request asks for, read from its "client_feature" map; a feature is
 * on when its value is true (or "1").
 */
public final class ClientFeatures {
    private ClientFeatures() {
    }

    public static boolean isEnableClipboard(PlayRequest req) {
        return on(req, "enable_clipboard");
    }

    public static boolean isFileAutoDownload(PlayRequest req) {
        return on(req, "file_auto_download");
    }

    public static boolean isEnableUserIdleCheck(PlayRequest req) {
        return on(req, "enable_user_idle_check");
    }

    public static boolean isDirectRender(PlayRequest req) {
        return on(req, "direct_render");
    }

    public static boolean isFixedOrientation(PlayRequest req) {
        return on(req, "fixed_orientation");
    }

    public static boolean isEnableMobileCloudIme(PlayRequest req) {
        return on(req, "enable_mobile_cloud_ime");
    }

    public static boolean isDisableBandwidthTest(PlayRequest req) {
        return on(req, "disable_bandwidth_test");
    }

    private static boolean on(PlayRequest req, String key) {
        // A null request, a null map or an absent key all give null, which the next line turns
        // into false.
        Object v = req == null || req.clientFeature == null ? null : req.clientFeature.get(key);
        // String.valueOf makes other value types comparable. Boolean true, Integer 1, "1" and
        // "true" give true, while "TRUE", 0 and null (as "null") give false.
        return Boolean.TRUE.equals(v) || "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
    }
}
