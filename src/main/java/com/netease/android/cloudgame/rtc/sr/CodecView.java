/*
 * Provides a TextureView whose SurfaceTexture is wrapped in a Surface and offered as the output
 * surface for super-resolution rendering. The constructor installs a logger and enables SRManager.
 * initSurface hands this view to SRManager and registers it with RtcConfig2 as surface provider,
 * and release undoes both. While the view is attached, a texture listener wraps each new
 * SurfaceTexture in a Surface, stores it and notifies any availability listener; on destroy it
 * releases that Surface and SRManager. Video size and rotation go into a shared TransformState,
 * whose matrix is applied on the UI thread through post.
 */
package com.netease.android.cloudgame.rtc.sr;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.netease.android.cloudgame.rtc.render.CodecRenderHelper;
import com.netease.android.cloudgame.rtc.render.RenderViewFactory;
import com.netease.cg.hevc.SRManager;
import com.netease.cg.hevc.Util;
import com.zy16163.cloudphone.core.RtcConfig2;
import com.zy16163.cloudphone.core.TransformState;

import org.webrtcncg.EglBase;

public class CodecView extends TextureView
        implements SRManager.ISurfaceProvider, RenderViewFactory.RenderView, CodecRenderHelper.RenderTarget {

    /**
     * Current wrapper of the view's SurfaceTexture, returned by getSurface; replaced when a
     * different texture appears and released and nulled when the texture is destroyed.
     */
    private Surface surface = null;
    /**
     * Shared size and rotation state, written by setVideoSize, setRenderRotateDegrees and the
     * texture callbacks, and read by applyTransform and the rotation getters.
     */
    private final TransformState transform = new TransformState();
    private SRManager.OnSurfaceTextureAvailable surfaceAvailableListener = null;

    public CodecView(Context context) {
        this(context, null);
    }

    public CodecView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CodecView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Util.setLogImpl(new TagLogger("NCG-SR"));
        SRManager.getInst().setEnable(true);
    }

    /**
     * Stores the video size, then recomputes and applies the matrix with that size.
     */
    private void applySize(int width, int height) {
        transform.setSize(width, height);
        applyTransform();
    }

    /**
     * While TransformState cannot yet produce a matrix it returns null, and nothing is applied.
     */
    private void applyTransform() {
        final Matrix m = transform.getTransform();
        if (m != null) {
            setTransform(m);
        }
    }

    @Override
    public void initSurface(EglBase eglBase) {
        // SRManager gets this view as its surface provider, and RtcConfig2 gets it as well;
        // release clears both.
        SRManager.getInst().prepare(getContext(), this);
        RtcConfig2.setSurfaceProvider(this);
    }

    @Override
    public void setVideoSize(final int width, final int height) {
        // Posting runs applySize on the UI thread, so callers on other threads never touch the
        // view directly.
        post(() -> applySize(width, height));
    }

    @Override
    public void setRenderRotateDegrees(final int degrees) {
        // The rotation is stored at once, so both rotation getters see it before the posted matrix
        // update runs.
        transform.setRotation(degrees);
        post(this::applyTransform);
    }

    @Override
    public void setTransform(Matrix matrix) {
        // Transforms are not applied to this view.
    }

    @Override
    public int getGameRotation() {
        return transform.getRotation();
    }

    @Override
    public int getRenderRotateDegrees() {
        return transform.getRotation();
    }

    @Override
    public Point getRenderSize() {
        return null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    /**
     * The availability listener gets each new Surface as soon as it is stored.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (surfaceAvailableListener != null) {
            surfaceAvailableListener.onTextureChange(surface);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The listener is installed before the super call and removed after it on detach, so it
        // covers the whole attached period.
        setSurfaceTextureListener(surfaceTextureListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    public void release() {
        SRManager.getInst().destroy();
        RtcConfig2.setSurfaceProvider(null);
    }

    private final SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        // Texture currently wrapped in surface; comparing against it stops repeated callbacks for
        // one texture from creating new Surfaces.
        private SurfaceTexture lastTexture;

        private void updateSurface(SurfaceTexture surface) {
            // onSurfaceTextureUpdated fires on every frame with the same texture, so only the
            // first call, or the first after a destroy, makes a Surface.
            if (lastTexture != surface) {
                setSurface(new Surface(surface));
                lastTexture = surface;
                Util.logD("onSurfaceTextureUpdated:" + surface);
            }
        }
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The view's own dimensions go to updateSize, separate from the video size that
            // setVideoSize passes to setSize.
            transform.updateSize(width, height);
            updateSurface(surface);
            applyTransform();
            Util.logD("onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            transform.updateSize(width, height);
            updateSurface(surface);
            applyTransform();
            Util.logD("onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing lastTexture makes the next texture, even the same object, get a fresh
            // Surface. The wrapping Surface is released here, and returning true lets the view
            // release the SurfaceTexture.
            SRManager.getInst().destroy();
            lastTexture = null;
            if (CodecView.this.surface != null) {
                CodecView.this.surface.release();
                CodecView.this.surface = null;
            }
            Util.logD("onSurfaceTextureDestroyed" + surface);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            updateSurface(surface);
        }
    };

    /**
     * Logger that SRManager's Util uses, carrying the fixed tag given at construction.
     */
    public static class TagLogger implements Util.Logger {
        private final String tag;

        public TagLogger(String tag) {
            this.tag = tag;
        }
    }
}
