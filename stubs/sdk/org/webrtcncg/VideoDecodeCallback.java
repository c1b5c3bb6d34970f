// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** The fork's report of a decoder's outcome. */
public interface VideoDecodeCallback {
    void a(VideoCodecStatus status, VideoCodecMimeType type, String decoder, boolean isHardware, int retryTimes,
            long consumeTime);
}
