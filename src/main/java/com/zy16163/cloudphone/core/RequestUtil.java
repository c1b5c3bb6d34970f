/*
 * Decides from a start request's client features whether its stream quality is fixed.
 */
package com.zy16163.cloudphone.core;

import com.quavino.paas.api.request.PlayRequest;

/** How a start request wants its stream. */
public final class RequestUtil {
    private RequestUtil() {
    }

    /** The request's quality is fixed (its "fixed_quality" client feature), so speed tests don't change it. */
    public static boolean isFixedQuality(PlayRequest req) {
        Object v = req == null || req.clientFeature == null ? null : req.clientFeature.get("fixed_quality");
        // A null request or null feature map gives false; Boolean true, the string "1" or the
        // integer 1 give true, while 1.0 becomes "1.0" and gives false.
        return Boolean.TRUE.equals(v) || "1".equals(String.valueOf(v));
    }
}
