// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** A codec call's outcome. */
public enum VideoCodecStatus {
    /**
     * WebRTC has more statuses.
     */
    OK, ERROR
}
