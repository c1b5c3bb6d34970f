/*
 * Answers whether a view can scroll forward or backward, handing the question to the delegate
 * filter when one is set and otherwise to TouchUtil with the anchor point.
 */
package com.zy16163.cloudphone.core;

import android.graphics.PointF;
import android.view.View;

public class DefaultViewFilter implements ViewFilter {
    public boolean allowNested = true;
    public PointF anchor;
    public ViewFilter delegate;

    @Override
    public boolean canScrollForward(View view) {
        if (null != delegate) {
            return delegate.canScrollForward(view);
        }
        return TouchUtil.canScrollForward(view, anchor);
    }

    @Override
    public boolean canScrollBackward(View view) {
        if (null != delegate) {
            return delegate.canScrollBackward(view);
        }
        // allowNested, true unless changed, is passed only on the backward check.
        return TouchUtil.canScrollBackward(view, anchor, allowNested);
    }
}
