// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

import android.content.Context;

import org.webrtcncg.audio.AudioDeviceModule;

/** Creates peer connections and local audio; nothing native is loaded. */
public class PeerConnectionFactory {
    /** Process-wide engine options. */
    public static class InitializationOptions {
        /** The options' builder (builder). */
        public static Builder a(Context context) {
            return new Builder();
        }

        public static class Builder {
            /** setFieldTrials. */
            public Builder c(String fieldTrials) {
                return this;
            }

            /** setEnableInternalTracer. */
            public Builder b(boolean enable) {
                return this;
            }

            /** setInjectableLogger. */
            public Builder d(Loggable logger, Logging.Severity severity) {
                // Injects at once; in WebRTC the logger takes effect only when initialize is
                // called with these options.
                Logging.inject(logger, severity);
                return this;
            }

            /** setNativeLibraryLoader. */
            public Builder e(NativeLibraryLoader loader) {
                return this;
            }

            /** createInitializationOptions. */
            public InitializationOptions a() {
                return new InitializationOptions();
            }
        }
    }

    /** Factory options. */
    public static class Options {
        /** networkIgnoreMask. */
        public int a;
        /** disableEncryption. */
        public boolean b;
    }

    public static class Builder {
        /** setOptions. */
        public Builder c(Options options) {
            return this;
        }

        /** setAudioDeviceModule. */
        public Builder b(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        /** setVideoEncoderFactory. */
        public Builder e(VideoEncoderFactory factory) {
            return this;
        }

        /** setVideoDecoderFactory. */
        public Builder d(VideoDecoderFactory factory) {
            return this;
        }

        /** createPeerConnectionFactory. */
        public PeerConnectionFactory a() {
            return new PeerConnectionFactory();
        }
    }

    /** initialize. */
    public static void o(InitializationOptions options) {
    }

    /** builder. */
    public static Builder c() {
        return new Builder();
    }

    /** createPeerConnection. */
    public PeerConnection i(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        // The configuration is ignored and creation never fails; WebRTC returns null when the
        // native connection cannot be made.
        return new PeerConnection(observer);
    }

    /** createAudioSource. */
    public AudioSource f(MediaConstraints constraints) {
        return new AudioSource();
    }

    /** createAudioTrack. */
    public AudioTrack g(String id, AudioSource source) {
        return new AudioTrack();
    }

    /** dispose. */
    public void n() {
    }
}
