/*
 * Video sink whose target can be swapped at runtime. create chooses, from RtcConfig2, either a
 * plain pass-through or a subclass that converts each frame's buffer to I420 before forwarding.
 * setSink and onFrame are synchronized on the same object. So a sink replaced or cleared with
 * setSink receives no frame after the call returns. With no sink set, frames are dropped.
 */
package com.zy16163.cloudphone.core;

import org.webrtcncg.VideoFrame;

/**
 * 视频输出转发类。
 */
public abstract class ProxyVideoSink implements org.webrtcncg.VideoSink {
    /**
     * 创建实例。
     */
    public static ProxyVideoSink create() {
        // The choice is fixed when the instance is created; a later config change does not affect
        // existing sinks.
        if (RtcConfig2.getConfig().isI420Enabled()) {
            return new I420ConvertingSink();
        }
        return new SettableVideoSink();
    }

    public abstract void setSink(org.webrtcncg.VideoSink sink);

    public static class SettableVideoSink extends ProxyVideoSink {
        /**
         * Protected so the converting subclass can check for a missing sink before doing
         * conversion work.
         */
        protected org.webrtcncg.VideoSink sink;

        @Override
        synchronized public void setSink(org.webrtcncg.VideoSink sink) {
            this.sink = sink;
        }

        @Override
        synchronized public void onFrame(VideoFrame videoFrame) {
            // Frames arriving before setSink, or after it is set to null, are dropped silently.
            if (sink == null) return;
            sink.onFrame(videoFrame);
        }
    }

    public static class I420ConvertingSink extends SettableVideoSink {
        @Override
        synchronized public void onFrame(VideoFrame videoFrame) {
            VideoFrame.Buffer i420Buf;
            // With no sink or no buffer, conversion is skipped and the original frame goes to
            // super, which drops it or forwards it as is.
            if (sink == null || videoFrame.getBuffer() == null) {
                i420Buf = null;
            } else {
                // The I420 conversion happens under this object's lock, and the converted buffer,
                // not the original frame, is forwarded.
                i420Buf = videoFrame.getBuffer().toI420();
            }
            // The new frame keeps the original rotation and timestamp and carries only the I420
            // buffer.
            super.onFrame(i420Buf != null
                    ? new VideoFrame(i420Buf, videoFrame.getRotation(), videoFrame.getTimestampNs())
                    : videoFrame);
            if (i420Buf != null) {
                // Released after forwarding: super.onFrame returns only once sink.onFrame has
                // finished with the frame.
                i420Buf.release();
            }
        }
    }
}
