// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceView;

import com.netease.android.cloudgame.rtc.render.RenderViewFactory;
import com.zy16163.cloudphone.core.FrameCallback;
import com.zy16163.cloudphone.core.RtcConfig2;

/**
 * The default render view. It draws nothing: each frame it is given goes through the frame
 * timing callback the app set ({@link RtcConfig2#getCurrent()}), as the engine's renderer does,
 * and sets the render size.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink, RenderViewFactory.RenderView {
    private final Point renderSize = new Point();
    private int rotateDegrees;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /** init(sharedContext, rendererEvents). */
    public void g(EglBase.Context sharedContext, Object rendererEvents) {
    }

    /**
     * Ignored here; WebRTC uses it to fit frames to the view.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /**
     * Ignored here; WebRTC fixes the surface size with it.
     */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    /** clearImage. */
    public void f() {
    }

    @Override
    public void initSurface(EglBase eglBase) {
        g(eglBase.c(), null);
    }

    /**
     * Frees nothing; WebRTC's release frees its GL resources.
     */
    @Override
    public void release() {
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    @Override
    public int getRenderRotateDegrees() {
        return rotateDegrees;
    }

    @Override
    public Point getRenderSize() {
        synchronized (renderSize) {
            return renderSize.x > 0 ? new Point(renderSize) : null;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        FrameCallback callback = RtcConfig2.getCurrent();
        if (callback != null) callback.onFrameStart();
        synchronized (renderSize) {
            renderSize.set(frame.getBuffer().getWidth(), frame.getBuffer().getHeight());
        }
        if (callback != null) callback.onFrameEnd();
    }
}
