/*
 * Strategy that each payment channel implements to run one payment for an Activity and report its
 * result through the callback.
 */
package com.netease.nepaggregate.sdk.pay;

import android.app.Activity;

import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;

/**
 * One payment channel: hands the order to the channel and reports the outcome through the
 * callback exactly once.
 */
public interface PayPolicy {
    void startPay(Activity activity, String payInfo, NEPAggregatePayCallback callback);
}
