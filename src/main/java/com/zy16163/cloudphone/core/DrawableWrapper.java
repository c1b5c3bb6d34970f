/*
 * Wraps another Drawable and forwards nearly every property, state and drawing call to it, so the
 * wrapper can stand in wherever the inner drawable was used. setWrappedDrawable registers the
 * wrapper as the inner drawable's callback. The three callback methods then pass invalidation and
 * scheduling requests outward through the wrapper's own callback. Tint, hotspot and auto-mirror
 * calls go through DrawableCompat rather than straight to the Drawable methods. Almost every
 * method dereferences wrapped, so it must be non-null before the wrapper is drawn or queried.
 */
package com.zy16163.cloudphone.core;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The inner drawable that every forwarded call uses; it is replaced only through
     * setWrappedDrawable.
     */
    private Drawable wrapped;

    public DrawableWrapper(Drawable originalDrawable) {
        setWrappedDrawable(originalDrawable);
    }

    public void setWrappedDrawable(Drawable drawable) {
        // Clearing the old drawable's callback first stops it from invalidating or scheduling
        // through this wrapper after it has been replaced.
        if (wrapped != null) {
            wrapped.setCallback(null);
        }
        wrapped = drawable;
        if (wrapped != null) {
            wrapped.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // A redraw request from the inner drawable becomes a redraw of the wrapper, which reaches
        // whichever host holds the wrapper's callback.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds set on the wrapper are copied to the inner drawable, so it draws into the same
        // rectangle.
        wrapped.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return wrapped.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Animation frames the inner drawable schedules are posted through the wrapper's callback,
        // with the same runnable and time.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] state) {
        return wrapped.setState(state);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrapped, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // super.setVisible runs first. Because of the ||, the inner drawable is asked only when
        // the wrapper's own visibility did not change. The result is true if either call reports a
        // change.
        return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
