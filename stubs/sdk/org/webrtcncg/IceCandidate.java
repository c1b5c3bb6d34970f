// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** A local ICE candidate. */
public class IceCandidate {
    /** The media section id (sdpMid). */
    public final String a;
    /** The media line index (sdpMLineIndex). */
    public final int b;
    /** The candidate line (sdp). */
    public final String c;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.a = sdpMid;
        this.b = sdpMLineIndex;
        this.c = sdp;
    }
}
