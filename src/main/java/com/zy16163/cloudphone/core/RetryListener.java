package com.zy16163.cloudphone.core;

/**
 * Called when the user asks to try a failed load again.
 */
public interface RetryListener {
    void onRetry();
}
