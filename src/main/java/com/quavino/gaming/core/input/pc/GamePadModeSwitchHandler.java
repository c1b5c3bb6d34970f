/*
 * Toggles the event handler between gamepad input and mock-mouse input when the right thumbstick
 * button is held. When enabled, a key-down schedules the toggle on the main handler 3500 ms later,
 * and any other action on that key cancels it, so only a hold longer than the delay flips the
 * mode. After a switch, a toast names the current mode. The first time the handler is enabled, it
 * queues the same hint once through the global event bus as a deferred task.
 */
package com.quavino.gaming.core.input.pc;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quavino.gaming.hex.LoadingGate;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.Logger2;

//长按右摇杆切换手柄/鼠标输入模式
public class GamePadModeSwitchHandler {
    private final Context context;
    private final GeneralPhysicalEventHandler eventHandler;

    private boolean enabled = false;
    /**
     * True from the moment the toggle is posted until it runs or is cancelled, so repeated
     * key-downs while the key is held don't post it again.
     */
    private boolean switchScheduled = false;
    /**
     * Set before the deferred hint runs, so enabling the handler again does not queue a second
     * one.
     */
    private boolean hintShown = false;

    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the current mode and requests the opposite one, so each completed hold flips
            // the mode once.
            boolean mouseMode = !eventHandler.isCovertGamePadToMouse();
            Logger2.infoArgs("GamePadModeSwitch", "switch mouse", mouseMode);
            eventHandler.convertGamePadToMouse(mouseMode);
            showModeHint();
            // Cleared after the run so that the next press can schedule a new toggle.
            switchScheduled = false;
        }
    };

    public GamePadModeSwitchHandler(Context context, GeneralPhysicalEventHandler eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;
    }

    private void scheduleHint() {
        LoadingGate.DeferredTask deferTask = new LoadingGate.DeferredTask(this::showModeHint);
        EventBus.global.post(deferTask);
    }

    private void showModeToast() {
        String msg = eventHandler.isCovertGamePadToMouse()
                ? "当前为鼠标模式，长按右摇杆约4秒，切换手柄模式"
                : "当前为手柄模式，长按右摇杆约4秒，切换鼠标模式";
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void showModeHint() {
        hintShown = true;
        // Sends the toast to the main thread, which Toast needs, whichever thread showModeHint is
        // reached from.
        MainThreadDispatcher.INSTANCE.runRunnableOnMainThread(this::showModeToast);
    }

    private void startSwitchTask() {
        if (switchScheduled) {
            return;
        }
        Logger2.info("GamePadModeSwitch", "startSwitchTask");
        switchScheduled = true;
        // The 3500 ms delay is the hold time needed; the toast text describes it as about 4
        // seconds.
        MainThreadDispatcher.INSTANCE.getMainHandler().postDelayed(switchRunnable, 3500);
    }

    private void stopSwitchTask() {
        if (!switchScheduled) {
            return;
        }
        switchScheduled = false;
        Logger2.info("GamePadModeSwitch", "stopSwitchTask");
        MainThreadDispatcher.INSTANCE.getMainHandler().removeCallbacks(switchRunnable);
    }

    public void detach() {
        stopSwitchTask();
    }

    public void onKeyEvent(KeyEvent keyEvent) {
        if (!enabled) {
            return;
        }
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BUTTON_THUMBR) {
            return;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            startSwitchTask();
        } else {
            // Any action other than ACTION_DOWN on this key, such as key-up, cancels a pending
            // toggle.
            stopSwitchTask();
        }
    }

    /**
     * Setting the same value again does nothing. Disabling also cancels a toggle that is waiting
     * to run.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            if (!hintShown) {
                hintShown = true;
                MainThreadDispatcher.INSTANCE.getMainHandler().post(this::scheduleHint);
            }
        } else {
            stopSwitchTask();
        }
    }
}
