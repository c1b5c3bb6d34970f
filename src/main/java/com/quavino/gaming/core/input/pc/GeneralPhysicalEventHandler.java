/*
 * Routes key and motion events from physical mice, keyboards, gamepads and remote sticks to the
 * matching sub-handler. It picks the route by event type and by the InputDeviceMonitor checks on
 * the device. init must run before dispatching: it stores the runtime config, reads the
 * gamepad-only flag, and gives the gamepad and mouse handlers the same local mouse handler. In
 * gamepad-only mode, captured pointer events are ignored and every key event goes to the gamepad
 * handler. The gamepad handler's mock-mouse mode can be toggled from outside, and it is released
 * on reset, focus loss and detach.
 */
package com.quavino.gaming.core.input.pc;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputDeviceMonitor;

/**
 * 处理外接 鼠标、键盘、手柄 输入
 */
public final class GeneralPhysicalEventHandler {
    private final PhysicalGamePadHandler gamePadHandler = new PhysicalGamePadHandler();
    private final PhysicalMouseHandler mouseHandler = new PhysicalMouseHandler();
    private final PhysicalKeyboardHandler keyboardHandler = new PhysicalKeyboardHandler();
    private final LocalMouseHandler localMouseHandler = new LocalMouseHandler();
    /**
     * Null until init, and while it is null, dispatchGenericMotionEvent and dispatchKeyEvent
     * return false.
     */
    private GameRuntime config = null;
    private boolean gamePadOnly = false;

    public void attach(View hostView) {
        localMouseHandler.attachToView(hostView);
    }

    public void convertGamePadToMouse(boolean mouseMode) {
        gamePadHandler.setMockMouseMode(config, mouseMode);
    }

    public void detach() {
        localMouseHandler.detachFromView();
        gamePadHandler.releaseMockMouse(config);
    }

    /**
     * Menu and back keys are checked before the device type, so they reach the mouse handler even
     * when they come from a keyboard. Only physical keyboards that are not gamepads reach the
     * keyboard handler, and every other event returns false.
     */
    public boolean dispatchActivityKeyEvent(KeyEvent keyEvent) {
        PcConstKey.debugLogging(keyEvent, "GPEActivityKeyEvent");
        InputDevice device = keyEvent.getDevice();
        if (InputDeviceMonitor.isMenuKeyEvent(keyEvent)) {
            return PhysicalMouseHandler.handleMouseMiddleEvent(config, keyEvent);
        } else if (InputDeviceMonitor.isBackKeyEvent(keyEvent)) {
            return PhysicalMouseHandler.handle(config, keyEvent);
        } else if (InputDeviceMonitor.isPhysicalDevice(device) && !InputDeviceMonitor.isGamepad(device)
                && InputDeviceMonitor.isKeyboard(device)) {
            return keyboardHandler.handleWidthCache(config, keyEvent);
        } else {
            return false;
        }
    }

    public boolean dispatchCapturedPointerEvent(View hostView, MotionEvent motionEvent) {
        if (motionEvent == null || motionEvent.getDevice() == null) {
            return false;
        } else if (gamePadOnly) {
            return false;
        }
        PcConstKey.debugLogging(motionEvent, "GPECapturedEvent");
        return mouseHandler.handleRelativeMotion(config, hostView, motionEvent);
    }

    public boolean dispatchGenericMotionEvent(View hostView, MotionEvent motionEvent) {
        if (motionEvent == null || config == null) {
            return false;
        }
        PcConstKey.debugLogging(motionEvent, "GPEMotionEvent");
        // Joystick motion goes to the gamepad handler, and every other generic motion is treated
        // as absolute mouse motion.
        if (InputDeviceMonitor.isJoystickMotion(motionEvent)) {
            return gamePadHandler.handleMotionEvent(config, hostView, motionEvent);
        } else {
            boolean handled = false;
            handled |= mouseHandler.handleAbsoluteMotion(config, hostView, motionEvent);
            return handled;
        }
    }

    public boolean dispatchKeyEvent(View hostView, KeyEvent keyEvent) {
        if (keyEvent == null || config == null) {
            return false;
        }
        PcConstKey.debugLogging(keyEvent, "GPEKeyEvent");
        if (gamePadOnly) {
            return gamePadHandler.onKeyEvent(config, keyEvent);
        } else {
            // handle remote-stick keys
            if (InputDeviceMonitor.isRemoteStick(keyEvent.getDevice())) {
                if (gamePadHandler.handleRemoteStickEvent(config, keyEvent)) {
                    return true;
                }
            }

            if (InputDeviceMonitor.isGamepad(keyEvent.getDevice())) {
                return gamePadHandler.onKeyEvent(config, keyEvent);
            } else {
                // handle normal key events
                return keyboardHandler.handleWidthCache(config, keyEvent);
            }
        }
    }

    public final void init(GameRuntime config) {
        this.config = config;
        // A missing input config counts as not gamepad-only.
        this.gamePadOnly = config.getInputConfig() != null && config.getInputConfig().onlyGamePad;
        // Both handlers share one local mouse handler, so gamepad-driven and mouse-driven pointer
        // movement act on the same local mouse.
        gamePadHandler.attachLocalMouse(localMouseHandler);
        mouseHandler.attachLocalMouse(localMouseHandler);
        localMouseHandler.setInputSender(config);
    }

    /**
     * Reports whether the gamepad handler is in mock-mouse mode; the mode-switch handler reads it
     * to choose the opposite mode.
     */
    public boolean isCovertGamePadToMouse() {
        return gamePadHandler.isMockMouseMode();
    }

    /**
     * Losing focus releases the mock mouse through reset, so no mock-mouse state held by the
     * gamepad handler outlives the focus.
     */
    public void onLossFocus() {
        reset();
    }

    public void reset() {
        gamePadHandler.releaseMockMouse(config);
    }
}
