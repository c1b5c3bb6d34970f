// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** A video decoder. */
public interface VideoDecoder {
    /** Receives decoded frames (onDecodedFrame). */
    interface Callback {
        void a(VideoFrame frame, Integer decodeTimeMs, Integer qp);
    }
}
