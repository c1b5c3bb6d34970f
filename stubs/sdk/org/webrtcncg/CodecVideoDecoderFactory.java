// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** The fork's MediaCodec decoders that render through the app's render views. */
public class CodecVideoDecoderFactory implements VideoDecoderFactory {
    public CodecVideoDecoderFactory(EglBase.Context context) {
    }
}
