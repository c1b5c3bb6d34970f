package com.netease.nepaggregate.sdk.open;

/**
 * Marks a caller-supplied thread pool handed to NEPAggregatePay.
 */
public interface ThreadPoolExecutorFactory {
}
