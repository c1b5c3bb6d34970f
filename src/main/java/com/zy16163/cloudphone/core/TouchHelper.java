/*
 * Focusable in touch mode must be set first, because in touch mode requestFocus fails on a view
 * that is not.
 */
package com.zy16163.cloudphone.core;

import android.view.View;

import com.quavino.gaming.hex.GameRuntime;

/** Once the stream has loaded, its input view takes the focus so keys reach it. */
public final class TouchHelper {
    public void bind(View view, GameRuntime session, GeneralMobileInputHandler handler) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
