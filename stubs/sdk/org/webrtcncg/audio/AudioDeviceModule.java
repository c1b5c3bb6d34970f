// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg.audio;

/** The audio device (speaker and microphone); it plays and records nothing. */
public class AudioDeviceModule {
    /** setMicrophoneMute. */
    public void a(boolean mute) {
    }

    /** setSpeakerMute. */
    public void b(boolean mute) {
    }

    /** Enables recording. */
    public void d(boolean enable) {
    }

    public void release() {
    }
}
