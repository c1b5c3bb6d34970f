/*
 * Reports a failed SE pay information query with its SE name, SE type and error details.
 */
package com.netease.nepaggregate.sdk.open;

/**
 * Answer of the Android Pay (SE) information query.
 */
public interface QuerySEPayInfoCallback {
    void onError(String seName, String seType, String errorCode, String errorDesc);
}
