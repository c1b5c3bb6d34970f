/*
 * Builds the render view for the configured render type and adds it as the bottom-most child of
 * the container. All four of its sides are pinned to the parent, so it fills the container. Any
 * type other than the three named ones falls back to WebRTC's SurfaceViewRenderer. The returned
 * RenderView is the same object as the added View.
 */
package com.netease.android.cloudgame.rtc.render;

import android.graphics.Point;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.rtc.sr.CodecView;
import com.zy16163.cloudphone.core.RtcConfig2;

import org.webrtcncg.EglBase;
import org.webrtcncg.SurfaceViewRenderer;

public abstract class RenderViewFactory {
    public static RenderView createRenderView(ConstraintLayout container, int id) {
        View view;
        RenderView render;
        switch (RtcConfig2.getConfig().renderType) {
            case SUPPER_RESOLUTION_RENDER: {
                CodecView cv = new CodecView(container.getContext());
                view = cv;
                render = cv;
                break;
            }
            case TEXTURE_RENDER: {
                TextureCodecView cv = new TextureCodecView(container.getContext());
                view = cv;
                render = cv;
                break;
            }
            case DIRECT_RENDER: {
                DirectSurfaceView dv = new DirectSurfaceView(container.getContext());
                view = dv;
                render = dv;
                break;
            }
            default: {
                SurfaceViewRenderer svr = new SurfaceViewRenderer(container.getContext());
                view = svr;
                render = svr;
                break;
            }
        }

        view.setId(id);

        // Index 0 places it beneath existing children. The 0x0 size together with the constraints
        // below means match-constraints, so it stretches between the pinned edges.
        container.addView(view, 0, new ConstraintLayout.LayoutParams(0, 0));

        androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();

        // Cloning first keeps the other children's constraints when applyTo writes the set back.
        cs.clone(container);

        // pin start, end, bottom and top sides to the parent (id 0)
        cs.connect(id, 6, 0, 6);
        cs.connect(id, 7, 0, 7);
        cs.connect(id, 4, 0, 4);
        cs.connect(id, 3, 0, 3);

        cs.applyTo(container);

        RtcConfig2.getConfig().log("render impl", view);
        return render;
    }

    /**
     * Common surface for the render views; the shown implementations return null from
     * getRenderSize.
     */
    public interface RenderView {

        void initSurface(EglBase baseContext);

        void release();


        void setRenderRotateDegrees(int renderRotate);

        int getRenderRotateDegrees();

        Point getRenderSize();
    }
}
