// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Hardware decoders with a software fallback; the fork lets a sink and a decode callback in. */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /**
     * Drops the context, which WebRTC hands to its hardware decoders.
     */
    public DefaultVideoDecoderFactory(EglBase.Context context) {
    }

    /** Sets the sink that sees decoded frames first. */
    public void a(VideoSink helper) {
    }

    /** Sets the callback told of each decoder's outcome. */
    public void b(VideoDecodeCallback callback) {
    }
}
