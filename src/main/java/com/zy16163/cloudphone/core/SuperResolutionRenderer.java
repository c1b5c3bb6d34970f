/*
 * A static utility with a private constructor, so it is never instantiated. render passes the
 * decoder's output buffer index and null straight to the MediaCodecWrapper it is given, on the
 * caller's thread.
 */
package com.zy16163.cloudphone.core;

import android.media.MediaCodec;

import org.webrtcncg.MediaCodecWrapper;
import org.webrtcncg.VideoDecoder;

/**
 * Hands a decoded output buffer to the super-resolution renderer; the buffer is released without
 * a frame to the decoder's callback, since the renderer draws it itself.
 */
public final class SuperResolutionRenderer {
    private SuperResolutionRenderer() {
    }

    public static void render(int outputBufferIndex, MediaCodec.BufferInfo info, int colorFormat, int width, int height,
            VideoDecoder.Callback callback, Integer qp, MediaCodecWrapper codec) {
        codec.h(outputBufferIndex, null);
    }
}
