/*
 * Single-method listener that receives the result of one aggregated payment.
 */
package com.netease.nepaggregate.sdk.open;

/**
 * Receives the outcome of a payment started through NEPAggregatePay.
 */
public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
