// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Receives decoded video frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
