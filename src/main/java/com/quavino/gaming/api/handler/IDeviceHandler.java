/*
 * Local device contract: listener registration for camera-open and clipboard-read requests, a
 * microphone capability check, and a mute setter that reports its outcome through an optional
 * SetResultListener.
 */
package com.quavino.gaming.api.handler;

import android.Manifest;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

public interface IDeviceHandler {
    void registerListener(final OnDeviceAction listener);

    void unregisterListener(final OnDeviceAction listener);

    boolean isSupportMicrophone();

    /**
     * RECORD_AUDIO must be granted before calling. The callback may be null, and callers must
     * handle the two declared reflection exceptions.
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    void setMicrophoneMute(final boolean muted, @Nullable final SetResultListener callback) throws IllegalAccessException, InstantiationException;

    interface OnDeviceAction {
        @MainThread
        void onCameraOpen();

        @MainThread
        void onReadClipboard();
    }

    interface SetResultListener {
        void onResult(final boolean success);
    }
}
