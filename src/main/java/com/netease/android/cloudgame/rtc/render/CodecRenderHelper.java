/*
 * Chooses, from the configured render type, how decoded frames leave the codec: through the
 * super-resolution renderer, as an OES texture frame passed to the decoder callback, or not at
 * all, leaving the frame to the caller. The mode flags are fixed in the constructor. renderFrame
 * first reports any change of frame size to the shared size listener, then dispatches the frame.
 * getDecodeContext decides, for the same modes, which EGL context the decoder receives, if any.
 */
package com.netease.android.cloudgame.rtc.render;

import android.media.MediaCodec;
import android.view.Surface;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.zy16163.cloudphone.core.RtcConfig2;
import com.zy16163.cloudphone.core.SuperResolutionRenderer;
import com.zy16163.cloudphone.core.TextureTransformHelper;

import org.webrtcncg.EglBase;
import org.webrtcncg.MediaCodecWrapper;
import org.webrtcncg.RendererCommon;
import org.webrtcncg.TextureBufferImpl;
import org.webrtcncg.VideoCodecMimeType;
import org.webrtcncg.VideoDecoder;
import org.webrtcncg.VideoFrame;

public class CodecRenderHelper {

    private final boolean superResolution;
    private final boolean textureRender;
    private final boolean directRender;
    private final TextureTransformHelper transformHelper;

    /**
     * Last size sent to the size listener; the starting zeros force a report on the first frame
     * with a non-zero size.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    public CodecRenderHelper() {
        CGRenderType renderType = RtcConfig2.getConfig().renderType;
        superResolution = renderType == CGRenderType.SUPPER_RESOLUTION_RENDER;
        // Direct rendering also counts as texture rendering, so both flags are true for
        // DIRECT_RENDER.
        textureRender = renderType == CGRenderType.DIRECT_RENDER || renderType == CGRenderType.TEXTURE_RENDER;
        directRender = renderType == CGRenderType.DIRECT_RENDER;
        transformHelper = new TextureTransformHelper(RtcConfig2.getConfig().transformConfig);
    }

    /**
     * Implemented by the views that take the video size, report the rotation and expose their
     * output Surface.
     */
    public interface RenderTarget {

        void setVideoSize(int videoWidth, int videoHeight);

        int getGameRotation();

        Surface getSurface();
    }

    /**
     * A target with no effect: sizes are ignored and the rotation is always 0.
     */
    public static final class EmptyRenderTarget implements RenderTarget {

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            // do nothing
        }

        @Override
        public int getGameRotation() {
            return 0;
        }

        private Surface surface;

        @Override
        public Surface getSurface() {
            RtcConfig2.getConfig().log("DirectSurfaceView", "getSurface", Thread.currentThread(), surface);
            return surface;
        }
    }

    /**
     * Super-resolution gets no context and the texture modes always get the given one. Other modes
     * get it only when the config supports decoding; the boolean passed says whether the stream is
     * H265.
     */
    public EglBase.Context getDecodeContext(VideoCodecMimeType type, EglBase.Context context) {
        if (superResolution) {
            return null;
        }
        if (textureRender) {
            return context;
        }
        return RtcConfig2.getConfig().isDecodeSupported(VideoCodecMimeType.H265.equals(type)) ? context : null;
    }

    /**
     * Returns true when this helper handled the frame. Returns false when neither super-resolution
     * nor texture rendering is active, so the caller must handle the frame.
     */
    public boolean renderFrame(int outputBufferIndex, MediaCodec.BufferInfo info, int colorFormat,
                               int width, int height, VideoDecoder.Callback callback, Integer qp, MediaCodecWrapper codec) {


        // A 1280x720 stream followed by 720x1280 triggers a second report; repeated equal sizes
        // trigger none.
        if (lastWidth != width || lastHeight != height) {
            lastHeight = height;
            lastWidth = width;
            RtcConfig2.getSizeListener().setVideoSize(width, height);
        }

        if (superResolution) {
            SuperResolutionRenderer.render(outputBufferIndex, info, colorFormat, width, height, callback, qp, codec);
            return true;
        }
        if (textureRender) {
            renderTexture(outputBufferIndex, info, colorFormat, width, height, callback, qp, codec);
            return true;
        }
        return false;
    }

    private void renderTexture(int outputBufferIndex, MediaCodec.BufferInfo info, int colorFormat, int width, int height, VideoDecoder.Callback callback, Integer qp, MediaCodecWrapper codec) {
        codec.h(outputBufferIndex, transformHelper.getTransformMatrix());
        float[] matrixArray = new float[16];
        TextureBufferImpl buffer = new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.OES, 1, RendererCommon.c(matrixArray), null, null, () -> onBufferReleased());
        // Presentation time goes from microseconds to nanoseconds; for example, 33,000 us becomes
        // 33,000,000 ns.
        VideoFrame videoFrame = new VideoFrame(buffer, 0, info.presentationTimeUs * 1000L);
        // Without a callback the built frame is dropped.
        if (callback != null) {
            callback.a(videoFrame, qp, null);
        }
    }

    // Release callback of the texture buffer; there is nothing to free here.
    private static void onBufferReleased() {
    }

    public boolean isTextureRender() {
        return textureRender;
    }

    public boolean isDirectRender() {
        return directRender;
    }
}
