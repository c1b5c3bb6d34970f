package com.zy16163.cloudphone.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.webrtcncg.MediaConstraints;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.audio.AudioDeviceModule;

import java.util.ArrayList;
import java.util.List;

/** Building blocks of the peer connection. */
final class RtcUtils {
    private RtcUtils() {
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The ICE servers given (none for a direct connection); relay is not forced. */
    static PeerConnection.RTCConfiguration createRtcConfig(boolean relayOnly, List<PeerConnection.IceServer> iceServers) {
        return new PeerConnection.RTCConfiguration(iceServers == null ? new ArrayList<>() : iceServers);
    }

    static AudioDeviceModule createAudioDeviceModule(Application application) {
        return new AudioDeviceModule();
    }

    /** Echo cancellation and noise suppression for the microphone. */
    static MediaConstraints createAudioConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.a.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        constraints.a.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        return constraints;
    }

    /** The answer as sent once gathering is complete: the spliced-in candidate lines end in CRLF too. */
    static String finalizeSdp(String sdp, boolean sdpSwitchEnabled) {
        return sdp.replace("\r\n", "\n").replace("\n", "\r\n");
    }
}
