/*
 * A plain view that subscribes on the shared bus to KeySelectorButton combine status events only
 * while it is attached to a window.
 */
package com.quavino.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.common.Subscribe;

public final class KeySelectorCombineDisableView extends View {
    public KeySelectorCombineDisableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Subscribe("watch Key selector combine status change")
    public void on(KeySelectorButton.CombineStatusEvent e) {
        throw null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.instance.register(this);
        // Setting even an empty click listener makes the view clickable, so it consumes taps
        // instead of passing them to views beneath it.
        setOnClickListener(v -> {
        });
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.instance.unregister(this);
        super.onDetachedFromWindow();
    }
}
