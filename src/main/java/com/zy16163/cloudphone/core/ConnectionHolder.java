/*
 * Records the peer connection and whether the media server asked for a data channel. attach stores
 * both and only writes a log line when a channel is requested. close clears both, so the holder
 * stops referencing the connection until the next attach.
 */
package com.zy16163.cloudphone.core;

import org.webrtcncg.PeerConnection;

import java.util.concurrent.ExecutorService;

/** The peer connection's data channel side: attached with the connection, closed with it. */
final class ConnectionHolder {
    private PeerConnection connection;
    private boolean dataChannel;

    /** dataChannel: whether the media server takes a data channel (none is opened in this build). */
    void attach(boolean dataChannel, Object listener, PeerConnection connection, ExecutorService executor) {
        this.dataChannel = dataChannel;
        this.connection = connection;
        if (dataChannel) RtcConfig2.getConfig().log("RTCClient", "data channel requested, none in this engine");
    }

    void close() {
        connection = null;
        dataChannel = false;
    }
}
