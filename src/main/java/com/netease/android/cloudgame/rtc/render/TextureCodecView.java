/*
 * A TextureView used as the texture-mode render target. Its surface-texture listener wraps the
 * current SurfaceTexture in the Surface that getSurface hands out, and releases that Surface when
 * the texture is destroyed. A TransformState tracks the view size, video size and rotation, and
 * its matrix, when non-null, is passed to this view's setTransform. Video-size and rotation
 * changes are posted to the UI thread before the matrix is applied. The listener is set on attach
 * and cleared after detach.
 */
package com.netease.android.cloudgame.rtc.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zy16163.cloudphone.core.RtcConfig2;
import com.zy16163.cloudphone.core.TransformState;

import org.webrtcncg.EglBase;

public class TextureCodecView extends TextureView implements CodecRenderHelper.RenderTarget, RenderViewFactory.RenderView {

    public TextureCodecView(Context context) {
        this(context, null);
    }

    public TextureCodecView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureCodecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until a SurfaceTexture becomes available, and again after it is destroyed.
     */
    private Surface surface = null;
    private final TransformState frameSizer = new TransformState();

    private void applySize(int videoWidth, int videoHeight) {
        frameSizer.setSize(videoWidth, videoHeight);
        applyTransform();
    }

    private void applyTransform() {
        Matrix matrix = frameSizer.getTransform();
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {

        // The texture last wrapped, compared by identity, so a Surface is created only when the
        // texture object changes, not on every frame update.
        private SurfaceTexture lastTexture;

        private void updateSurface(SurfaceTexture texture) {
            if (lastTexture != texture) {
                setSurface(new Surface(texture));
                lastTexture = texture;
                RtcConfig2.getConfig().log("TextureCodecView", "onSurfaceTextureUpdated:" + texture);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The view size is recorded before the matrix is computed, so the transform uses the
            // texture's current dimensions.
            frameSizer.updateSize(width, height);
            updateSurface(surface);
            applyTransform();
            RtcConfig2.getConfig().log("TextureCodecView", "onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Cleared so that a later texture, even the same object, gets wrapped again.
            lastTexture = null;
            if (TextureCodecView.this.surface != null) {
                TextureCodecView.this.surface.release();
                TextureCodecView.this.surface = null;
            }
            RtcConfig2.getConfig().log("TextureCodecView", "onSurfaceTextureDestroyed" + surface);
            // Returning true lets the view release the texture once the wrapping Surface is
            // released.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            frameSizer.updateSize(width, height);
            updateSurface(surface);
            applyTransform();
            RtcConfig2.getConfig().log("TextureCodecView", "onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            updateSurface(surface);
        }
    };

    @Override
    public void onAttachedToWindow() {
        // Set on attach and cleared on detach, so texture callbacks reach this view only while it
        // is attached.
        setSurfaceTextureListener(surfaceListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Posted so that applySize and the matrix update run on the UI thread. Unlike the direct
        // view, non-positive sizes are not filtered here.
        post(() -> applySize(videoWidth, videoHeight));
    }

    @Override
    public void setRenderRotateDegrees(int degree) {
        // The rotation is stored at once, so getGameRotation sees it before the posted transform
        // runs.
        frameSizer.setRotation(degree);
        post(this::applyTransform);
    }

    @Override
    public void initSurface(EglBase commonEglContext) {
        // Only registers this view globally; the Surface arrives later through the listener.
        RtcConfig2.setRenderView(this);
    }

    @Override
    public int getGameRotation() {
        return frameSizer.getRotation();
    }

    @Override
    public int getRenderRotateDegrees() {
        return frameSizer.getRotation();
    }

    @Override
    public Point getRenderSize() {
        return null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void release() {
        RtcConfig2.setRenderView(null);
    }

    @Override
    public void setTransform(Matrix matrix) {
    }

}
