/*
 * Declares the calls a session makes to its media device: microphone mute, aspect ratio, camera
 * access and a one-off stats fetch. It also declares the callback interfaces through which results
 * come back. SDP exchange runs through DispatchListener, which receives the local offer together
 * with a DataListener that later gets the remote answer.
 */
package com.zy16163.cloudphone.core;

import java.util.List;

/**
 * The media device of a session (RtcClient) as the session and its handlers see it, and the
 * listeners it reports to.
 */
public interface DeviceListener {

    /** Mutes (true) or unmutes the microphone; false when unmuting is not allowed. */
    boolean handleFlag(boolean mute);

    /** Sets the video's aspect ratio, "w:h". */
    void setToken(String ratio);

    /** The local camera, or null. */
    CameraCapturer getSession();

    /** Fetches the connection's stats once; the handler gets null without a connection. */
    void setCallback(ResultHandler handler);

    /** Told of the connection's state changes, by kind ("IceConnectionState", "SignalingState"). */
    interface InfoListener {
        /**
         * kind takes the same strings as in onError, and state names the new value.
         */
        void onState(String kind, String state);

        /** A failure, e.g. ("IceConnectionState", "INITFAILED", reason). */
        void onError(String kind, String state, String message);
    }

    /** Receives an SDP text (the local answer, or the remote answer to a local offer). */
    interface DataListener {
        void onData(String sdp);
    }

    /** Receives a local offer and where to hand the remote answer; an empty offer on failure. */
    interface DispatchListener {
        /**
         * The remote SDP must be passed to answerCallback.onData to finish the exchange.
         */
        void onOffer(String offer, DataListener answerCallback);
    }

    /** Receives one stats sample. */
    interface ResultHandler {
        /**
         * Called once for each setCallback request.
         */
        void onResult(ResultData data);
    }
}
