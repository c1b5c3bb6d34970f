/*
 * Receives string messages from the cloud side; @Keep keeps these names through code shrinking.
 */
package com.quavino.gaming.api.handler;

import androidx.annotation.Keep;

@Keep
public interface IBusinessCallback {
    @Keep
    void receiveUniMessageFromCloud(final String p0);
}
