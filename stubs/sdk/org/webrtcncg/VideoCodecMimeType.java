// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Video codecs. */
public enum VideoCodecMimeType {
    VP8, H264, H265
}
