/*
 * Offers the cloud phone a camera track through createVideoTrack, which returns null on every
 * path. stopCapture and dispose have empty bodies, so callers may still call them.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import org.webrtcncg.EglBase;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.VideoTrack;

/**
 * The local camera sent to the cloud phone when the stream accepts the client's media. This
 * build's engine has no capture module, so a device camera gives no track either; without a
 * camera there is none to give.
 */
public final class CameraCapturer {
    private final Activity activity;

    /**
     * Only the activity is kept; it supplies the camera service.
     */
    public CameraCapturer(Activity activity, EglBase eglBase, PeerConnectionFactory factory) {
        this.activity = activity;
    }

    /** The camera's track, or null when there is none. */
    public VideoTrack createVideoTrack() {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // A missing camera manager, an empty id list or a CameraAccessException all return
            // null before anything is logged.
            if (manager == null || manager.getCameraIdList().length == 0) return null;
        } catch (CameraAccessException e) {
            return null;
        }
        // Reached only when a camera exists; the log notes that this engine cannot capture.
        RtcConfig2.getConfig().log("RTCClient", "camera capture is not available in this engine");
        return null;
    }

    public void stopCapture() {
    }

    public void dispose() {
    }
}
