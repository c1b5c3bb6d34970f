/*
 * Keeps the stream's root view and its GameRuntime together; both are set at construction and
 * cannot be replaced.
 */
package com.zy16163.cloudphone.core;

import android.view.View;

import com.quavino.gaming.hex.GameRuntime;

/** What a pay page opens over: the stream's view and its session. */
final class PayViewHelper {
    private final View rootView;
    private final GameRuntime session;

    PayViewHelper(View rootView, GameRuntime session) {
        this.rootView = rootView;
        this.session = session;
    }
}
