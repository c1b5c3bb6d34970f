/*
 * Applies command 8 to the render view's pointer icon unless handling was switched off through
 * setEnabled. A TYPE_NULL system icon makes the local pointer invisible over the view, and null
 * restores the default pointer. Turning handling off also restores the pointer at once, so a
 * hidden pointer is not left behind.
 */
package com.zy16163.cloudphone.core;

import android.view.PointerIcon;
import android.view.View;

/**
 * The cloud phone's mouse mode (command 8): "1" shows the phone's own pointer, so the local mouse
 * pointer is hidden over the stream; anything else brings it back.
 */
final class MouseInputHandler {
    private boolean enabled = true;

    void setEnabled(View renderView, boolean enabled) {
        this.enabled = enabled;
        if (!enabled && renderView != null) renderView.setPointerIcon(null);
    }

    void handleCommand(View renderView, String param) {
        if (!enabled || renderView == null) return;
        boolean remotePointer = "1".equals(param);
        renderView.setPointerIcon(remotePointer
                ? PointerIcon.getSystemIcon(renderView.getContext(), PointerIcon.TYPE_NULL) : null);
    }
}
