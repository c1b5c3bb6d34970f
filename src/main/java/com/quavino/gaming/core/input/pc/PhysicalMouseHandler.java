/*
 * Translates physical mouse input into GameRuntime inputs: 100 for a button down, 101 for a button
 * up, 102 for a move and 103 for a scroll. Each carries a button number (0 left, 1 middle, 2
 * right) and a mode (0 relative, 1 absolute). handleAbsoluteMotion scales pointer positions with
 * countAbsX/Y, while handleRelativeMotion turns movement into deltas with countDiffX/Y. Both share
 * three button flags, so a release is sent only for a button recorded as down. The static handle
 * and handleMouseMiddleEvent map BACK and MENU keys to right and middle clicks. An attached
 * LocalMouseHandler can turn relative moves into absolute positions of a local cursor.
 */
package com.quavino.gaming.core.input.pc;

import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quavino.gaming.hex.GameRuntime;

public final class PhysicalMouseHandler {
    /**
     * These flags are set when a down is sent and cleared when its up is sent, in either mode.
     */
    private boolean leftButtonDown = false;
    private boolean middleButtonDown = false;
    private boolean rightButtonDown = false;
    private boolean pointerCaptureFailed = false;
    /**
     * While this is null, relative moves go out as raw deltas and the runtime is marked as
     * mouse-captured.
     */
    private LocalMouseHandler localMouse = null;

    /**
     * Each held button's flag is cleared as its up is sent at the given absolute position, so a
     * second call sends nothing.
     */
    private void releaseButtonsAt(GameRuntime context, int x, int y, MotionEvent event) {
        if (context == null) return;
        if (leftButtonDown) {
            leftButtonDown = false;
            context.sendInput(
                101,
                0,// 0 left button
                1, // 1=absolute mode
                x, y,
                PcConstKey.getPcState(event.getMetaState())
            );
        }
        if (middleButtonDown) {
            middleButtonDown = false;
            context.sendInput(
                101,
                1,// 1 middle button
                1, // 1=absolute mode
                x, y,
                PcConstKey.getPcState(event.getMetaState())
            );
        }
        if (rightButtonDown) {
            rightButtonDown = false;
            context.sendInput(
                101,
                2,// 2 right button
                1, // 1=absolute mode
                x, y,
                PcConstKey.getPcState(event.getMetaState())
            );
        }
    }

    /**
     * This is the relative-mode counterpart, and it sends the ups with a zero offset.
     */
    private void releaseButtons(GameRuntime context, MotionEvent event) {
        if (context == null) return;
        if (leftButtonDown) {
            leftButtonDown = false;
            context.sendInput(
                101,
                0,// 0 left button
                0, // 0=relative mode
                0, 0,
                PcConstKey.getPcState(event.getMetaState())
            );
        }
        if (middleButtonDown) {
            middleButtonDown = false;
            context.sendInput(
                101,
                1,// 1 middle button
                0, // 0=relative mode
                0, 0,
                PcConstKey.getPcState(event.getMetaState())
            );
        }
        if (rightButtonDown) {
            rightButtonDown = false;
            context.sendInput(
                101,
                2,// 2 right button
                0, // 0=relative mode
                0, 0,
                PcConstKey.getPcState(event.getMetaState())
            );
        }
    }

    /**
     * On API 26 and above this returns true once capture has been asked for, whether or not it is
     * granted. On API 35 and above the view is first given focus when it lacks it. Below API 26
     * View has no pointer-capture call, so false is returned.
     */
    private boolean requestPointerCapture(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= 35) {
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
            }
            if (!view.hasPointerCapture()) {
                view.requestPointerCapture();
            }
            return true;
        }
        return false;
    }

    /**
     * Only ACTION_MOVE in relative mode reaches this method.
     */
    private void moveMouse(GameRuntime context, int x, int y, MotionEvent event) {
        if (localMouse == null) {
            context.setMouseCaptured(true);
            context.sendInput(
                102,
                0, /* 0=relative mode */
                x, y,
                PcConstKey.getPcState(event.getMetaState())
            );
        } else {
            // The absolute path needs both the global sMouseABSEnable switch and
            // localMouse.canHandle(). The local cursor is shifted by the delta, and its new
            // position is sent scaled by countAbsX/Y.
            if (PcGlobalStatic.sMouseABSEnable && localMouse.canHandle()) {
                localMouse.moveDiff(context, x, y);
                context.sendInput(
                    102,
                    1, /* 1=absolute mode */
                    PcGlobalStatic.countAbsX(localMouse.getX()),
                    PcGlobalStatic.countAbsY(localMouse.getY()),
                    PcConstKey.getPcState(event.getMetaState())
                );
            } else {
                // Otherwise the local cursor is hidden and the raw delta is sent in relative mode.
                localMouse.hide(context);
                context.sendInput(
                    102,
                    0, /* 0=relative mode */
                    x, y,
                    PcConstKey.getPcState(event.getMetaState())
                );
            }
        }
    }

    /**
     * Treats the BACK key as the right mouse button.
     */
    public static boolean handle(GameRuntime context, KeyEvent event) {
        if (context == null) return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The first event seen for a given down time sends down or up according to its action.
            // Later events with the same down time send only an up. For example, a down at time
            // 500 sends 100, repeat downs that also carry 500 are dropped, and the up carrying 500
            // sends 101. The stored time is global, so it is shared by every instance.
            if (PcGlobalStatic.sLastMouseRightKeyEventDownTime != event.getDownTime()) {
                PcGlobalStatic.sLastMouseRightKeyEventDownTime = event.getDownTime();
                context.sendInput(
                    event.getAction() == KeyEvent.ACTION_DOWN ? 100 : 101,
                    2, // 2 right button
                    0, 0, 0,
                    PcConstKey.getPcState(event.getMetaState())
                );
            } else if (event.getAction() != KeyEvent.ACTION_DOWN) {
                context.sendInput(
                    101,
                    2, // 2 right button
                    0, 0, 0,
                    PcConstKey.getPcState(event.getMetaState())
                );
            }
            return true;
        }
        return false;
    }

    /**
     * MENU maps to the middle button with no repeat check, so each repeated down sends another
     * 100.
     */
    public static boolean handleMouseMiddleEvent(GameRuntime context, KeyEvent event) {
        if (context == null) return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            context.sendInput(
                event.getAction() == KeyEvent.ACTION_DOWN ? 100 : 101,
                1, // 1 middle button
                0, 0, 0,
                PcConstKey.getPcState(event.getMetaState())
            );
            return true;
        }
        return false;
    }

    /**
     * Passing null restores plain relative moves.
     */
    public void attachLocalMouse(LocalMouseHandler mouse) {
        localMouse = mouse;
    }

    final boolean handleAbsoluteMotion(GameRuntime context, View view, MotionEvent event) {
        if (context == null) return false;
        // Request pointer capture on the stream view
        if (!requestPointerCapture(view)) {
            context.setMouseCaptured(false);
            if (!pointerCaptureFailed) {
                pointerCaptureFailed = true;
            }
        }

        // Coordinates are worked out before the switch and are used by the scroll, press, release
        // and hover cases.
        int x = PcGlobalStatic.countAbsX(event.getAxisValue(MotionEvent.AXIS_X));
        int y = PcGlobalStatic.countAbsY(event.getAxisValue(MotionEvent.AXIS_Y));
        switch (event.getActionMasked()) {
            // Plain down, up and move are consumed without sending anything; clicks arrive as
            // BUTTON_PRESS and BUTTON_RELEASE instead.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                return true;
            }
            case MotionEvent.ACTION_SCROLL: {
                // The scroll amount is truncated toward zero, so a vertical scroll of -0.5 is sent
                // as 0.
                context.sendInput(
                    103,
                    1,/* 1=absolute mode */
                    x, y,
                    (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                    PcConstKey.getPcState(event.getMetaState())
                );

                break;
            }
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT: {
                return true;
            }
            // Every button set in the button state is sent as down, with no check of its flag. For
            // example, pressing right while left is held sends downs for both.
            case MotionEvent.ACTION_BUTTON_PRESS: {
                if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                    leftButtonDown = true;
                    context.sendInput(
                        100,
                        0,// 0 left button
                        1, // 1=absolute mode
                        x, y,
                        PcConstKey.getPcState(event.getMetaState())
                    );
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                    middleButtonDown = true;
                    context.sendInput(
                        100,
                        1,// 1 middle button
                        1, // 1=absolute mode
                        x, y,
                        PcConstKey.getPcState(event.getMetaState())
                    );
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                    rightButtonDown = true;
                    context.sendInput(100,
                        2,// 2 right button
                        1, // 1=absolute mode
                        x, y,
                        PcConstKey.getPcState(event.getMetaState())
                    );
                }
                break;
            }

            // Mouse button up
            case MotionEvent.ACTION_BUTTON_RELEASE:
            // Every flagged button is released, not only the one that changed. For example,
            // releasing left while right is held sends ups for both.
            case MotionEvent.ACTION_OUTSIDE: {
                releaseButtonsAt(context, x, y, event);
                break;
            }
            // Mouse moved without buttons held
            case MotionEvent.ACTION_HOVER_MOVE: {
                // A hover move means no button is held, so any button still flagged is released
                // before the move is sent.
                releaseButtonsAt(context, x, y, event);
                context.sendInput(
                    102,
                    1, // 1=absolute mode
                    x, y,
                    PcConstKey.getPcState(event.getMetaState())
                );
                break;
            }
            default:
                // Actions not listed are left unhandled for the caller.
                return false;
        }

        return true;
    }

    final boolean handleRelativeMotion(GameRuntime context, View view, MotionEvent event) {
        if (context == null) return false;

        // Deltas come from the X and Y axes through countDiffX/Y with a factor of 1.5.
        int x = PcGlobalStatic.countDiffX(event.getAxisValue(MotionEvent.AXIS_X), 1.5);
        int y = PcGlobalStatic.countDiffY(event.getAxisValue(MotionEvent.AXIS_Y), 1.5);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_SCROLL: {
                context.sendInput(
                    103,
                    0, /* 0=relative mode */
                    x, y,
                    (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                    PcConstKey.getPcState(event.getMetaState())
                );
                break;
            }
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_DOWN: {
                if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                    // A down is sent only when the flag was clear, so a DOWN followed by a
                    // BUTTON_PRESS for the same click sends one 100.
                    if (!leftButtonDown) context.sendInput(
                        100,
                        0,// 0 left button
                        0, // 0=relative mode
                        x, y,
                        PcConstKey.getPcState(event.getMetaState())
                    );
                    leftButtonDown = true;
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                    if (!middleButtonDown) context.sendInput(
                        100,
                        1,// 1 middle button
                        0, // 0=relative mode
                        x, y,
                        PcConstKey.getPcState(event.getMetaState())
                    );
                    middleButtonDown = true;
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                    if (!rightButtonDown) context.sendInput(
                        100,
                        2,// 2 right button
                        0, // 0=relative mode
                        x, y,
                        PcConstKey.getPcState(event.getMetaState())
                    );
                    rightButtonDown = true;
                }
                break;
            }
            // Either event releases every flagged button.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_BUTTON_RELEASE: {
                releaseButtons(context, event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveMouse(context, x, y, event);
                break;
            }
            // Cancel and outside release all held buttons, so none stays stuck down on the remote
            // side.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                releaseButtons(context, event);
                break;
            }
        }
        // Unlike the absolute path, every action is reported handled here, including ones no case
        // matches.
        return true;
    }
}
