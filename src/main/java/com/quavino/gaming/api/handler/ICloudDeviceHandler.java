/*
 * Registers and unregisters listeners for cloud-device notifications about saved pictures and
 * clipboard text changes. Both callbacks are marked @MainThread, so implementations may update
 * views directly.
 */
package com.quavino.gaming.api.handler;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

@Keep
public interface ICloudDeviceHandler {
    void registerListener(final OnCloudDeviceAction listener);

    void unregisterListener(final OnCloudDeviceAction listener);

    @Keep
    interface OnCloudDeviceAction {
        int CODE_FILE_CHANGED_OK = 0;
        int CODE_FILE_CHANGED_LIMIT = 1;

        @MainThread
        void onPictureSaved(int count, String status);

        @MainThread
        void onClipBoardChanged(String text);
    }
}
