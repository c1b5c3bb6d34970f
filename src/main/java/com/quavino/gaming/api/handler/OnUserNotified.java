/*
 * Single-method callback that receives the allow or deny decision for a pending request.
 */
package com.quavino.gaming.api.handler;

public interface OnUserNotified {
    void proceed(final boolean isAllow);
}
