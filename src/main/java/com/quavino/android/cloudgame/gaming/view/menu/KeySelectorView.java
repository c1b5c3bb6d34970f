/*
 * A frame that shows or hides itself by selection status and, while attached, subscribes on the
 * shared bus where KeySelectorButton posts a KeyMappingItem on each tap; setResult returns it to
 * IDLE, which hides it.
 */
package com.quavino.android.cloudgame.gaming.view.menu;

import android.widget.FrameLayout;

import com.quavino.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.common.Subscribe;

public final class KeySelectorView extends FrameLayout {

    public enum Status {
        IDLE, GAME_PAD, KEYBOARD
    }

    public static final class SelectEvent {
    }

    protected KeySelectorView() {
        super(null);
    }

    public final void setStatus(Status status) {
        // Only IDLE hides the view, as GONE so it takes no layout space; GAME_PAD and KEYBOARD
        // both show it.
        setVisibility(Status.IDLE.equals(status) ? GONE : VISIBLE);
        final boolean kps = Status.KEYBOARD.equals(status);
        throw null;
    }

    @Subscribe("on select result")
    public final void on(KeyMappingItem keyMapping) {
        throw null;
    }

    private void setResult(KeyMappingItem keyMapping) {
        setStatus(Status.IDLE);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.instance.register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.instance.unregister(this);
    }
}
