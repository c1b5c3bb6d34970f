/*
 * Callback for a failed request, given the raw response text.
 */
package com.zy16163.cloudphone.core;

/** Receives a failed request's raw response on the request's thread. */
public interface FailListener {
    void onFail(String response);
}
