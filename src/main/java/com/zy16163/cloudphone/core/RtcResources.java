package com.zy16163.cloudphone.core;

import org.webrtcncg.AudioSource;
import org.webrtcncg.AudioTrack;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.PeerConnectionFactory;

/** One session's engine objects, kept together so they can be released after the fields are reused. */
final class RtcResources {
    final CameraCapturer camera;
    final AudioTrack audioTrack;
    final AudioSource audioSource;
    final PeerConnection peerConnection;
    final PeerConnectionFactory factory;

    RtcResources(CameraCapturer camera, AudioTrack audioTrack, AudioSource audioSource, PeerConnection peerConnection,
            PeerConnectionFactory factory) {
        this.camera = camera;
        this.audioTrack = audioTrack;
        this.audioSource = audioSource;
        this.peerConnection = peerConnection;
        this.factory = factory;
    }
}
