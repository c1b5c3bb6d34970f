/*
 * PC-style input contract on top of IInputHandler. It switches mouse emulation and soft keyboard
 * types, receives the Activity's key events, and sends key codes with an action and meta state.
 * Keyboard and device changes come back through its own IInputDelegate.
 */
package com.quavino.gaming.api.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

@Keep
public interface IPcInputHandler extends IInputHandler {

    /**
     * Immutable wrapper that carries one ctl code as an event object.
     */
    class CTLEvent {
        public final int ctl;


        public CTLEvent(final int ctl) {
            this.ctl = ctl;
        }
    }

    enum MouseType {
        NONE, TOUCH_MOUSE, MOVE_MOUSE, GAME_PAD_RIGHT_BALL,MOBILE_MOVE_MOUSE
    }

    void setHotkeySwitchGamePadModeEnabled(final boolean enabled);

    void changeMouseType(final MouseType type);

    enum PadType {
        HIDE, TEXT, LOCAL, NUMBER, UNSPECIFIED
    }

    @WorkerThread
    void changeKeyboard(final PadType targetType);

    boolean dispatchActivityKeyEvent(final KeyEvent keyEvent);

    void sendKeyEvent(final int keycode, final int keyDownOrAction, final int metaState);


    @Keep
    interface IInputDelegate {
        @Keep
        void onKeyboardChanged(final PadType type);

        @Keep
        void onQrCode(final int type, final String newHost);

        @Keep
        boolean interceptKeyEvent(final KeyEvent keyEvent);

        @Keep
        boolean interceptMotionEvent(final MotionEvent motionEvent);

        /**
         * Parameter order differs from the mobile delegate's, which begins with mouseEnabled.
         * Implementations receive the values by position, whatever they name them.
         */
        @MainThread
        @Keep
        void onDeviceChange(final boolean keyboardEnabled, final boolean mouseEnabled, final boolean padEnabled, final boolean keypadShowed);

        void onQrCodeGamePadConnect(final boolean success);
    }


    void setDelegate(IInputDelegate delegate);
}
