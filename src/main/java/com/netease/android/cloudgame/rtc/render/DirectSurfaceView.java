/*
 * Hosts a full-size inner SurfaceView as the direct-render target. initSurface replaces any
 * earlier child with a new inner view and registers it as the global render view; release removes
 * it and clears that registration. Layout passes the container's long and short sides to the inner
 * view, whose TransformState combines them with the video size and rotation to produce its
 * measured size. Size, layout and rotation changes are posted to the view's queue, and layout is
 * requested only while the view is attached.
 */
package com.netease.android.cloudgame.rtc.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.zy16163.cloudphone.core.RtcConfig2;
import com.zy16163.cloudphone.core.TransformState;

import org.webrtcncg.EglBase;

public class DirectSurfaceView extends FrameLayout implements RenderViewFactory.RenderView {

    public DirectSurfaceView(Context context) {
        super(context);
    }

    /**
     * Null before initSurface and after release, so each delegating method checks it.
     */
    private InnerDirectSurfaceView innerView;

    @Override
    public void initSurface(EglBase commonEglContext) {

        removeAllViews();
        InnerDirectSurfaceView render = new InnerDirectSurfaceView(getContext());

        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        addView(render, p);

        RtcConfig2.setRenderView(render);
        this.innerView = render;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        if (innerView != null) {
            // The sides are ordered whatever the orientation; a 1080x2340 portrait layout is
            // passed as 2340x1080.
            innerView.updateLayoutSize(Math.max(width, height), Math.min(width, height));
        }
    }

    @Override
    public Point getRenderSize() {
        return null;
    }

    @Override
    public void release() {
        removeAllViews();
        innerView = null;
        RtcConfig2.setRenderView(null);
    }

    @Override
    public void setRenderRotateDegrees(int degree) {
        if (innerView != null) {
            innerView.setRenderRotateDegrees(degree);
        }
    }

    @Override
    public int getRenderRotateDegrees() {
        return innerView == null ? 0 : innerView.getRenderRotateDegrees();
    }

    public void setTransform(Matrix matrix) {
    }

    /**
     * As a RenderTarget it takes the video size and exposes its holder's Surface and its rotation;
     * its TransformState decides how large it measures.
     */
    public static final class InnerDirectSurfaceView extends SurfaceView implements SurfaceHolder.Callback, CodecRenderHelper.RenderTarget {

        private final TransformState frameSizer = new TransformState();

        public InnerDirectSurfaceView(Context context) {
            super(context);
            registerCallback();
        }

        private void applyFixedSize(int videoWidth, int videoHeight) {
            frameSizer.setSize(videoWidth, videoHeight);
            // setFixedSize makes the surface buffer match the video resolution, apart from the
            // view's measured size.
            getHolder().setFixedSize(videoWidth, videoHeight);
            relayoutIfAttached();
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            // Non-positive sizes are ignored. The update is posted, so it runs on the UI thread
            // even when called from the decoder's thread.
            if (videoWidth > 0 && videoHeight > 0) {
                post(() -> applyFixedSize(videoWidth, videoHeight));
            }
        }

        public void updateLayoutSize(int layoutWidth, int layoutHeight) {
            // A relayout is posted only when updateSize reports that the stored size changed.
            if (frameSizer.updateSize(layoutWidth, layoutHeight)) {
                post(this::relayoutIfAttached);
            }
        }

        public void relayoutIfAttached() {
            if (ViewCompat.isAttachedToWindow(this)) {
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measured size comes entirely from frameSizer; super.onMeasure is never called.
            Point size = frameSizer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size.x, size.y);
        }

        public void setRenderRotateDegrees(int degree) {
            // As with sizes, a relayout is posted only when the rotation actually changed.
            if (frameSizer.setRotation(degree)) {
                post(this::relayoutIfAttached);
            }
        }

        public int getRenderRotateDegrees() {
            return frameSizer.getRotation();
        }

        public void setSurface(Surface surface) {
        }

        private void registerCallback() {
            getHolder().addCallback(this);
        }

        @Override
        public Surface getSurface() {
            // Read from the holder on each call, not from a stored field.
            return getHolder().getSurface();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            setSurface(holder.getSurface());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setSurface(null);
        }

        @Override
        public int getGameRotation() {
            return frameSizer.getRotation();
        }
    }
}
