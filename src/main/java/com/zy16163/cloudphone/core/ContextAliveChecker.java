/*
 * Decides whether a lifecycle target counts as destroyed: an Activity when it is finishing or
 * destroyed, a View when it is detached from its window, and any other object by asking
 * MainThread.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;
import android.view.View;

public final class ContextAliveChecker implements CancelCondition {
    private final Object target;
    ContextAliveChecker(Object target) {
        this.target = target;
    }
    @Override
    public boolean isDestroyed() {
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            // A finishing Activity already counts as destroyed, before its destruction completes.
            return activity.isFinishing() || activity.isDestroyed();
        }
        if (target instanceof View) {
            return !isAttached((View) target);
        }
        return MainThread.get().isDestroyed(target);
    }

    public static boolean isAttached(View view) {
        return view.isAttachedToWindow();
    }
}
