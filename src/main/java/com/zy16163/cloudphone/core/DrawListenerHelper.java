/*
 * Runs a Runnable on the main thread once, right after a view's first draw. runOnDraw attaches a
 * one-shot draw listener; on releases before O, if the view is not yet attached, it first waits
 * for attachment. onDraw posts the action to the front of the main queue and then unhooks itself
 * on the next global layout pass.
 */
package com.zy16163.cloudphone.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicReference;

@SuppressLint("ObsoleteSdkInt")
public class DrawListenerHelper implements ViewTreeObserver.OnDrawListener {

    /**
     * Cleared on the first draw, so the listener acts only once even if more draws arrive before
     * it is removed.
     */
    private final AtomicReference<View> viewRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable action;

    private DrawListenerHelper(View view, Runnable action) {
        this.viewRef = new AtomicReference<>(view);
        this.action = action;
    }

    @SuppressLint("NewApi")
    private static boolean isAttached(View view, SdkInfo sdkInfo) {
        // From KITKAT on, isAttachedToWindow is used; older releases treat a non-null window token
        // as attached.
        return sdkInfo.getSdkInt() >= Build.VERSION_CODES.KITKAT ? view.isAttachedToWindow() : view.getWindowToken() != null;
    }

    public static void runOnDraw(final View view, final Runnable runnable, SdkInfo sdkInfo) {
        final DrawListenerHelper helper = new DrawListenerHelper(view, runnable);
        if (sdkInfo.getSdkInt() >= Build.VERSION_CODES.O || isAttachedAlive(view, sdkInfo)) {
            view.getViewTreeObserver().addOnDrawListener(helper);
        } else {
            // If the view detaches before this listener sees an attach, the listener just removes
            // itself and this call never schedules the action.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.getViewTreeObserver().addOnDrawListener(helper);
                    view.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                }
            });
        }
    }

    @Override
    public void onDraw() {
        View current = viewRef.getAndSet(null);
        if (current == null) {
            return;
        }

        final View finalView = current;
        // The draw listener is not removed here, because ViewTreeObserver forbids removing an
        // OnDrawListener while onDraw is being dispatched; removal waits for the next global
        // layout.
        current.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeDrawListener(finalView);
                finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        handler.postAtFrontOfQueue(action);
    }

    private static boolean isAttachedAlive(View view, SdkInfo sdkInfo) {
        return view.getViewTreeObserver().isAlive() && isAttached(view, sdkInfo);

    }

    private void removeDrawListener(View current) {
        current.getViewTreeObserver().removeOnDrawListener(this);
    }
}
