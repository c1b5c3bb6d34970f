/*
 * Immutable description of one on-screen key: its label, anchor position, the FrameLayout it is
 * drawn into, a key type string and an optional pixel size. When no size was given, getSize falls
 * back to a square computed by ActivityStateUtils.dpToPx(18).
 */
package com.quavino.gaming.api.data;

import android.graphics.Point;
import android.graphics.PointF;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy16163.cloudphone.core.ActivityStateUtils;

public class MobileKeyData {
    @NonNull
    public final String name;
    @NonNull
    public final PointF pos;
    @Nullable
    public final Point size;
    @NonNull
    public final FrameLayout layout;
    @NonNull
    public final String keyType;

    /**
     * Both constructors assign null and the field is final, so it is always null as written.
     */
    @Nullable
    public final Object extra;

    public MobileKeyData(@NonNull String name, @NonNull PointF pos, @NonNull FrameLayout layout, @NonNull String keyType) {
        this.name = name;
        this.pos = pos;
        this.layout = layout;
        this.keyType = keyType;
        this.extra = null;
        this.size = null;
    }

    public MobileKeyData(@NonNull String name, @NonNull PointF pos, @NonNull FrameLayout layout, @NonNull String keyType,@NonNull Point size) {
        this.name = name;
        this.pos = pos;
        this.size = size;
        this.layout = layout;
        this.keyType = keyType;
        this.extra = null;
    }

    /**
     * Returns the stored Point itself when one was passed in. Otherwise it builds a new square
     * Point on every call, with dpToPx(18) pixels on both axes.
     */
    public Point getSize() {
        if(this.size != null) return this.size;
        final int sizePx = ActivityStateUtils.dpToPx(18);
        return new Point(sizePx, sizePx);
    }
}
