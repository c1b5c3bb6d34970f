/*
 * Gives empty bodies for six PeerConnection.Observer events, so a subclass overrides only the ones
 * it handles. Because the class is abstract, a subclass must implement any other Observer methods
 * before it can be instantiated.
 */
package com.zy16163.cloudphone.core;

import org.webrtcncg.IceCandidate;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;

/** A peer connection observer that ignores every event; override the ones you need. */
public abstract class PeerObserverBase implements PeerConnection.Observer {
    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }
}
