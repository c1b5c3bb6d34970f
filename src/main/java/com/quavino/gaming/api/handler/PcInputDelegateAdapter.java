/*
 * IPcInputHandler delegate whose callbacks do nothing. Both intercept methods return false, so no
 * key or motion event is claimed as intercepted.
 */
package com.quavino.gaming.api.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class PcInputDelegateAdapter implements IPcInputHandler.IInputDelegate {
    @Override
    public void onKeyboardChanged(IPcInputHandler.PadType type) {

    }

    @Override
    public void onQrCode(int type, String newHost) {

    }

    @Override
    public boolean interceptKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean interceptMotionEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onDeviceChange(boolean mouseEnabled, boolean keyboardEnabled, boolean gamepadEnabled, boolean hasSystemMouse) {

    }

    @Override
    public void onQrCodeGamePadConnect(boolean success) {

    }
}
