// Stand-in of the in-game cloud payment module (com.netease.android.cloudgame.cloudpay, not served): not the module itself.
package com.netease.android.cloudgame.cloudpay.api;

/** The module's message packing. */
public interface IPack {
    /** Receives the messages the module sends to the cloud side. */
    interface OnResult {
        void sendMessageToCloud(String message);
    }
}
