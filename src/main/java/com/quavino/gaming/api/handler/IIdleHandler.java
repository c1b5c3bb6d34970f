/*
 * Installs one IdleListener that receives idle-check figures: writing time, calculation time and
 * round count.
 */
package com.quavino.gaming.api.handler;

import androidx.annotation.Keep;

@Keep
public interface IIdleHandler {
    @Keep
    void setIdleLister(final IdleListener listener);

    @Keep
    interface IdleListener {
        @Keep
        void onIdleCheck(final long writingTime, final long calcTime, final long round);
    }
}
