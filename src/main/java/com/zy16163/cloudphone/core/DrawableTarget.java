/*
 * Receiver of a drawable that also reports readiness and accepts padding.
 */
package com.zy16163.cloudphone.core;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {

    void setDrawable(Drawable drawable);

    boolean isReady();

    void setPadding(int left, int top, int right, int bottom);
}
