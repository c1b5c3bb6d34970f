// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** The fork's MediaCodec wrapper. */
public interface MediaCodecWrapper {
    /** Releases an output buffer to the surface with a texture transform. */
    void h(int index, float[] transformMatrix);
}
