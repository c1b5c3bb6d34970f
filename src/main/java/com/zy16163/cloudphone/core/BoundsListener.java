/*
 * Callback interface that is passed the new bounds as a Rect.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Rect;

public interface BoundsListener {
    void onBoundsChanged(Rect bounds);
}
