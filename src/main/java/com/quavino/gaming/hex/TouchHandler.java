/*
 * Forwards touch events from the game view to the GameRuntime, scaling each pointer's coordinates
 * through the ResolutionInfo taken from the runtime's resolution helper. It also keeps the view's
 * aspect ratio matched to the server resolution. The constructor installs the handler as the
 * view's touch listener. onTouch tracks which pointer ids are down so that a cancel can release
 * each one, and resize remembers the last orientation to skip repeated layout work.
 */
package com.quavino.gaming.hex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ActivityUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class TouchHandler implements View.OnTouchListener {
    private final GameRuntime gamingHost;
    private final ResolutionHandler.ResolutionInfo resolutionInfo;
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Pointer ids currently down, in the order they went down; adding an id that is already
     * present has no effect.
     */
    private final Set<Integer> touchedPointerIds = new LinkedHashSet<>();

    public TouchHandler(View view, GameRuntime gamingHost) {
        this.gamingHost = gamingHost;
        resolutionInfo = gamingHost.getResolutionHelper().getScaleInfo();
        view.setOnTouchListener(this);
    }

    /**
     * Zero or negative sizes are ignored, so the resolution helper only receives positive
     * dimensions.
     */
    public final void updateViewSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        gamingHost.getResolutionHelper().onLayout(width, height);
    }

    public void resize(View view, int oritension) {
        PointF serverResolutionPoint = resolutionInfo.getAuthSizeF();
        Logger2.info("MobileHandleTouch", "handleTouch resize", serverResolutionPoint, lastOrientation, oritension);
        // lastOrientation starts undefined, so the first call with a known server size always
        // applies. A null server size returns without recording the orientation.
        if (serverResolutionPoint == null || lastOrientation == oritension) {
            return;
        }
        // Recorded before the parent check, so a view outside a ConstraintLayout is not revisited
        // for the same orientation.
        lastOrientation = oritension;
        ViewParent par = view.getParent();
        if (par instanceof ConstraintLayout) {
            ConstraintLayout cl = ((ConstraintLayout) par);
            ConstraintSet cs = new ConstraintSet();
            cs.clone(cl);
            String format;
            // Landscape keeps the server width:height and any other orientation swaps it. Because
            // the PointF values are floats, a 1920 by 1080 size gives "1920.0:1080.0" in landscape
            // and "1080.0:1920.0" in portrait.
            if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                format = String.format("%s:%s", serverResolutionPoint.x, serverResolutionPoint.y);
            } else {
                format = String.format("%s:%s", serverResolutionPoint.y, serverResolutionPoint.x);
            }
            cs.setDimensionRatio(view.getId(), format);
            Logger2.info("MobileHandleTouch", "resize", oritension, format);
            cs.applyTo(cl);
        }
    }

    public final void updateRotation(View view, Configuration configuration) {
        Logger2.debug("MobileHandleTouch", "updateRotation", configuration != null ? configuration.orientation : "null");
        // Without a Configuration the activity's current orientation is used, and landscape is
        // assumed when no activity is found.
        if (configuration != null) {
            resize(view, configuration.orientation);
        } else {
            Activity activity = ActivityUtils.getActivity(view);
            resize(view, activity != null ? activity.getResources().getConfiguration().orientation : Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int maskedIndex = event.getPointerId(actionIndex);
        if (NApi.getIns().IS_DEV) {
            Logger2.debug("MobileHandleTouch", "onTouch", actionIndex, maskedIndex, event);
        }
        int maskedAction = event.getActionMasked();
        // Codes sent to sendInput: 1 when a pointer goes down, 2 for every pointer on a move, 3
        // when a pointer goes up or outside, and 4 on cancel.
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int x = resolutionInfo.scaleWidth(event.getX(actionIndex));
                int y = resolutionInfo.scaleHeight(event.getY(actionIndex));
                this.gamingHost.sendInput(1, x, y, maskedIndex);
                touchedPointerIds.add(maskedIndex);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
                x = resolutionInfo.scaleWidth(event.getX(actionIndex));
                y = resolutionInfo.scaleHeight(event.getY(actionIndex));
                this.gamingHost.sendInput(3, x, y, maskedIndex);
                touchedPointerIds.remove(maskedIndex);
                break;
            // On cancel, every other pointer still down gets code 3 at the cancelled pointer's
            // coordinates. The set is then cleared and code 4 is sent for the action pointer.
            case MotionEvent.ACTION_CANCEL:
                x = resolutionInfo.scaleWidth(event.getX(actionIndex));
                y = resolutionInfo.scaleHeight(event.getY(actionIndex));
                touchedPointerIds.remove(maskedIndex);
                for (int id : touchedPointerIds) {
                    this.gamingHost.sendInput(3, x, y, id);
                }
                touchedPointerIds.clear();
                this.gamingHost.sendInput(4, x, y, maskedIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                int count = event.getPointerCount();
                // A move event carries all active pointers, so each is scaled by its own index and
                // sent with its own id.
                for (int i = 0; i < count; i++) {
                    int id = event.getPointerId(i);
                    x = resolutionInfo.scaleWidth(event.getX(i));
                    y = resolutionInfo.scaleHeight(event.getY(i));
                    gamingHost.sendInput(2, x, y, id);
                }
                break;
        }
        // Returning true consumes every event, including action types with no case here.
        return true;
    }
}
