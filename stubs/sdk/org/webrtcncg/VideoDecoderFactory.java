// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Makes video decoders. */
public interface VideoDecoderFactory {
}
