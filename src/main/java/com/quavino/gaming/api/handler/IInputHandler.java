/*
 * Base input contract that both IMobileInputHandler and IPcInputHandler extend: sendInput forwards
 * any number of event objects, and ctl takes one InputControl code.
 */
package com.quavino.gaming.api.handler;

import androidx.annotation.Keep;

@Keep
public interface IInputHandler {

    void sendInput(final Object... event);


    /**
     * The codes are not contiguous: 5, 6, 8, 9 and 12 to 19 are unused. Check a value against
     * these constants rather than a numeric range.
     */
    @Keep
    interface InputControl {
        @Keep
        int CTL_GAMEPAD_HIDE = 0;
        @Keep
        int CTL_GAMEPAD_KEYBOARD = 1;
        @Keep
        int CTL_MOUSE = 2;
        @Keep
        int CTL_REQUEST_FOCUS = 3;
        @Keep
        int CTL_REQUEST_QRCODE = 4;
        @Keep
        int CTL_REMOTE_STICK_KEYBOARD = 7;
        @Keep
        int CTL_PC_PASS_THROUGH = 10;
        @Keep
        int CTL_PC_GAME_PAD_CONVERT_TO_MOUSE = 11;
        @Keep
        int CTL_RS_KEYBOARD_DRAG_LEFT = 20;
        @Keep
        int CTL_RS_KEYBOARD_DRAG_RIGHT = 21;
        @Keep
        int CTL_RS_KEYBOARD_DRAG_V3 = 22;

        @Keep
        int CTL_RS_KEYBOARD_DRAG_V3_TOGGLE = 23;

    }

    void ctl(final int code);
}
