/*
 * Forwards a physical gamepad's buttons and axes to the GameRuntime, using 0x70 for presses and
 * 0x72 for releases, and turning analog triggers and the hat into such press and release pairs.
 * Stick positions are sent with 0x71 and slot 1 (left) or slot 2 (right), and only when they
 * change. The fields keep each axis's last value between calls, so passThroughMotionEvent can
 * detect changes. passThroughKeyEvent reads the stored stick values to resend them after the left
 * thumb button. The state is not kept per deviceId, so one instance should see the event stream of
 * a single pad.
 */
package com.quavino.gaming.core.input.pc;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quavino.gaming.hex.GameRuntime;
import com.zy16163.cloudphone.core.Logger2;

public class PhysicalGamePadPassThroughHandler {
    private float lastHatX = 0.0f;
    private float lastHatY = 0.0f;
    private float lastLeftX = 0.0f;
    private float lastLeftY = 0.0f;
    private float lastRightX = 0.0f;
    private float lastRightY = 0.0f;
    private float lastLeftTrigger = 0.0f;
    private float lastRightTrigger = 0.0f;
    private boolean mLast2LX = false;
    private boolean mLast2RX = false;

    public boolean passThroughKeyEvent(GameRuntime rContext, int deviceId, KeyEvent event) {
        if (rContext == null) {
            Logger2.warn("PhysicalGamePad", "RContext is null, is there any wrong?");
            return false;
        }
        // A left-thumb down whose event time differs from its down time, as on key repeat, is
        // reported handled but not forwarded, so only the first press goes out.
        if (KeyEvent.KEYCODE_BUTTON_THUMBL == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN && event.getDownTime() != event.getEventTime()) {
            return true;
        }
        // Any action other than ACTION_DOWN, including ACTION_UP, is sent as a release with 0x72.
        rContext.sendInput(event.getAction() == KeyEvent.ACTION_DOWN ? 0x70 : 0x72, PcConstKey.defaultState(deviceId), 0, PcConstKey.translateKeyCode(event.getKeyCode()));
        // This runs on both the press and the release of the thumb button, right after that button
        // is forwarded.
        if (KeyEvent.KEYCODE_BUTTON_THUMBL == event.getKeyCode()) {
            // Resend stick positions that are not centred
            if (lastLeftX >= 1e-08f || lastLeftX <= -1e-08f || lastLeftY >= 1e-08f || lastLeftY <= -1e-08f) {
                // The ±1e-08 band counts as centred, so a stick resting at exactly 0 is not
                // resent.
                rContext.sendInput(0x71, PcConstKey.defaultState(deviceId), 1, PcGlobalStatic.format(this.lastLeftX), PcGlobalStatic.format(this.lastLeftY));
            }
            if (lastRightX >= 1e-08f || lastRightX <= -1e-08f || lastRightY >= 1e-08f || lastRightY <= -1e-08f) {
                rContext.sendInput(0x71, PcConstKey.defaultState(deviceId), 2, PcGlobalStatic.format(this.lastRightX), PcGlobalStatic.format(this.lastRightY));
            }
        }
        return true;
    }

    public boolean passThroughMotionEvent(GameRuntime rContext, int deviceId, MotionEvent event) {
        if (rContext == null) {
            Logger2.warn("PhysicalGamePad", "RContext is null, is there any wrong?");
            return false;
        }
        // The left and right triggers are read from the brake and gas axes.
        float LT = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        float RT = event.getAxisValue(MotionEvent.AXIS_GAS);
        // Acting only on a change avoids a stream of repeats while the trigger is still. Any
        // change above 0.25 sends a press, so 0.3 then 0.5 sends two presses of button 6. A drop
        // to 0.25 or below sends a release only when a press was recorded, so 0.3, 0.1, 0.0 sends
        // one press and one release.
        if (Float.compare(LT, lastLeftTrigger) != 0) {
            if (LT > 0.25f) {
                rContext.sendInput(0x70, PcConstKey.defaultState(deviceId), 0, 6);
                mLast2LX = true;
            } else {
                if (mLast2LX) {
                    rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 6);
                    mLast2LX = false;
                }
            }
        }
        if (Float.compare(RT, lastRightTrigger) != 0) {
            if (RT > 0.25f) {
                rContext.sendInput(0x70, PcConstKey.defaultState(deviceId), 0, 7);
                mLast2RX = true;
            } else {
                if (mLast2RX) {
                    rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 7);
                    mLast2RX = false;
                }
            }
        }
        // Both triggers are stored only after both comparisons, so each compares against the
        // previous event.
        lastRightTrigger = RT;
        lastLeftTrigger = LT;
        float newXDistance = event.getAxisValue(MotionEvent.AXIS_X);
        float newYDistance = event.getAxisValue(MotionEvent.AXIS_Y);
        // X and Y go out together as one slot-1 message when either of them has changed.
        if (Float.compare(newXDistance, this.lastLeftX) != 0 || Float.compare(newYDistance, this.lastLeftY) != 0) {
            rContext.sendInput(0x71, PcConstKey.defaultState(deviceId), 1, PcGlobalStatic.format(newXDistance), PcGlobalStatic.format(newYDistance));
        }
        // The stored value is updated even when nothing was sent, so it always matches the latest
        // event.
        this.lastLeftX = newXDistance;
        this.lastLeftY = newYDistance;
        // The right stick is read from the Z and RZ axes and sent on slot 2.
        newXDistance = event.getAxisValue(MotionEvent.AXIS_Z);
        newYDistance = event.getAxisValue(MotionEvent.AXIS_RZ);
        if (Float.compare(newXDistance, this.lastRightX) != 0 || Float.compare(newYDistance, this.lastRightY) != 0) {
            rContext.sendInput(0x71, PcConstKey.defaultState(deviceId), 2, PcGlobalStatic.format(newXDistance), PcGlobalStatic.format(newYDistance));
        }
        this.lastRightX = newXDistance;
        this.lastRightY = newYDistance;

        float newHatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        // Hat X maps -1 and 1 to buttons 14 and 15; an exact 0 or a swing to the other side
        // releases the last direction, so in-between values neither press nor release.
        if (Float.compare(newHatX, -1.0f) == 0 && Float.compare(this.lastHatX, -1.0f) != 0) {
            // The press is sent only when the hat moves to this side; a press held on the other
            // side is released first.
            if (Float.compare(this.lastHatX, 1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 15);
            }
            rContext.sendInput(0x70, PcConstKey.defaultState(deviceId), 0, 14);
        } else if (Float.compare(newHatX, 1.0f) == 0 && Float.compare(this.lastHatX, 1.0f) != 0) {
            if (Float.compare(this.lastHatX, -1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 14);
            }
            rContext.sendInput(0x70, PcConstKey.defaultState(deviceId), 0, 15);
        } else if (Float.compare(newHatX, 0) == 0) {
            if (Float.compare(this.lastHatX, -1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 14);
            } else if (Float.compare(this.lastHatX, 1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 15);
            }
        }
        this.lastHatX = newHatX;
        // Hat Y follows the same scheme as hat X, with -1 on button 12 and 1 on button 13.
        float newHatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        if (Float.compare(newHatY, -1.0f) == 0 && Float.compare(this.lastHatY, -1.0f) != 0) {
            if (Float.compare(this.lastHatY, 1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 13);
            }
            rContext.sendInput(0x70, PcConstKey.defaultState(deviceId), 0, 12);
        } else if (Float.compare(newHatY, 1.0f) == 0 && Float.compare(this.lastHatY, 1.0f) != 0) {
            if (Float.compare(this.lastHatY, -1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 12);
            }
            rContext.sendInput(0x70, PcConstKey.defaultState(deviceId), 0, 13);
        } else if (Float.compare(newHatY, 0) == 0) {
            if (Float.compare(this.lastHatY, -1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 12);
            } else if (Float.compare(this.lastHatY, 1.0f) == 0) {
                rContext.sendInput(0x72, PcConstKey.defaultState(deviceId), 0, 13);
            }
        }
        this.lastHatY = newHatY;
        // Once a runtime exists, every motion event is reported handled, even when no axis
        // changed.
        return true;
    }
}
