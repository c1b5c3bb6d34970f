// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Software decoders. */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
