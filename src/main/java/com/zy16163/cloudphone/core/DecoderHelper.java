/*
 * Forwards sink changes and frames to the wrapped proxy, so it adds nothing but release.
 */
package com.zy16163.cloudphone.core;

import org.webrtcncg.VideoFrame;

/**
 * Sits between the decoder and the render sink: the decoder hands it each frame first, and it
 * passes the frame on to the sink set on it.
 */
public final class DecoderHelper extends ProxyVideoSink {
    private final ProxyVideoSink target;

    public DecoderHelper(ProxyVideoSink target) {
        this.target = target;
    }

    @Override
    public void setSink(org.webrtcncg.VideoSink sink) {
        target.setSink(sink);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        target.onFrame(frame);
    }

    /**
     * release detaches the sink from the wrapped proxy. The proxy stays wrapped and still gets
     * every later frame through onFrame.
     */
    public void release() {
        target.setSink(null);
    }
}
