/*
 * Callback pair that hands the affected Drawable to onShow or onHide.
 */
package com.zy16163.cloudphone.core;

import android.graphics.drawable.Drawable;

interface DrawableListener {
    void onShow(Drawable who);

    void onHide(Drawable who);
}
