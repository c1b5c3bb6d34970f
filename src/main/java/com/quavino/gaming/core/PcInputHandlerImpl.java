/*
 * Implements the PC input handler by passing calls to a PcInputView and a GameRuntime, and
 * relaying EventBus events to an IInputDelegate. Calls that need the view are dropped unless it is
 * attached to a window, and runtime-bound input is dropped until init supplies the runtime and
 * idle handler. attach and detach register and unregister the EventBus subscriptions. The latest
 * hardware state is cached and replayed to each new delegate.
 */
package com.quavino.gaming.core;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.core.view.ViewCompat;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IPcInputHandler;
import com.quavino.gaming.core.input.pc.LocalMouseDisableType;
import com.quavino.gaming.core.input.pc.PcConstKey;
import com.quavino.gaming.core.input.pc.PcGlobalStatic;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputDeviceMonitor;
import com.quavino.gaming.hex.QrCodeResponse;
import com.quavino.inner.core.push.data.ResponseInputAction;
import com.quavino.inner.core.push.data.ResponseVirtualGamePadIn;
import com.quavino.inner.core.push.data.ResponseVirtualGamePadOut;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.IdleHandler;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.RequestCenter;

import org.json.JSONObject;

public class PcInputHandlerImpl implements IPcInputHandler {

    private final PcInputView inputView;
    private IInputDelegate delegate;
    private IdleHandler idleHandler;
    private GameRuntime runtime;
    /**
     * Starts as an empty DeviceState so setDelegate has a state to replay; each HardwareEvent
     * replaces it, even with null.
     */
    private InputDeviceMonitor.DeviceState deviceInfo = new InputDeviceMonitor.DeviceState();

    public PcInputHandlerImpl(PcInputView inputView) {
        this.inputView = inputView;
    }

    /**
     * Success reports code 0 with the QR code; failure reports the error code with a null code and
     * drops the message and data.
     */
    private void bindQrCodeListener() {
        RequestCenter.getInstance().request(QrCodeResponse.class, response -> onQrCodeReceived(response), (code, message, data) -> onQrCodeError(code, message, data));
    }

    private void onQrCodeError(int code, String message, JSONObject data) {
        if (delegate != null) {
            delegate.onQrCode(code, null);
        }
    }

    private void onQrCodeReceived(QrCodeResponse response) {
        if (delegate != null) {
            delegate.onQrCode(0, response.qrCode);
        }
    }

    /**
     * 注册事件监听
     */
    public void attach() {
        EventBus.def.register(this);
    }

    @Override
    public void changeKeyboard(PadType padType) {
        Logger2.logArgs("PcInputHandlerImpl", "user changeKeyboard", padType);
        if (inputView == null || !ViewCompat.isAttachedToWindow(inputView)) {
            return;
        }
        inputView.padType(padType);
    }

    /**
     * 切换鼠标类型
     */
    @Override
    public void changeMouseType(MouseType mouseType) {
        Logger2.logArgs("PcInputHandlerImpl", "changeMouseType", mouseType);
        if (inputView == null || !ViewCompat.isAttachedToWindow(inputView)) {
            return;
        }
        inputView.mouseType(mouseType);
    }

    @Override
    public void ctl(int code) {
        // Code 4 requests a QR code and works even when the view is detached; every other code is
        // wrapped in a CTLEvent for the attached view.
        if (4 == code) {
            bindQrCodeListener();
        } else {
            if (inputView == null || !ViewCompat.isAttachedToWindow(inputView)) {
                return;
            }
            inputView.ctl(new CTLEvent(code));
        }
    }

    public void detach() {
        EventBus.def.unregister(this);
    }

    @Override
    public boolean dispatchActivityKeyEvent(KeyEvent keyEvent) {
        if (inputView == null || !ViewCompat.isAttachedToWindow(inputView)) {
            return false;
        }
        return inputView.dispatchActivityKeyEvent(keyEvent);
    }

    public void init(GameRuntime runtime, IdleHandler idleHandler) {
        this.runtime = runtime;
        this.idleHandler = idleHandler;
    }

    /**
     * 指定输入事件是否需要拦截
     *
     * @param event 指定待判定的输入事件实体
     * @return 如果需要拦截/取消，返回true，否则应返回false
     */
    public boolean interceptEvent(InputEvent event) {
        // With no delegate nothing is intercepted; only KeyEvent and MotionEvent reach the
        // delegate, and any other event type returns false.
        if (delegate == null) {
            return false;
        }
        if (event instanceof KeyEvent) {
            return delegate.interceptKeyEvent((KeyEvent) event);
        } else if (event instanceof MotionEvent) {
            return delegate.interceptMotionEvent((MotionEvent) event);
        }
        return false;
    }

    /**
     * 设备状态变化
     *
     * @param info 设备信息
     */
    @EventSubscribe(value = "HardwareEvent")
    @Keep
    public void on(InputDeviceMonitor.DeviceState info) {
        // Stored even when null or when no delegate is set, so setDelegate can replay it later;
        // the TV-platform flag from the NApi config is passed with the device flags.
        this.deviceInfo = info;
        if (info != null && this.delegate != null) {
            this.delegate.onDeviceChange(info.gamepad, info.keyboard, info.mouse, NApi.getIns().getConfig().isTVPlatform());
        }
    }

    /**
     * 收到已操作触摸的消息
     */
    @EventSubscribe(value = "ResponseInputAction")
    @Keep
    public void on(ResponseInputAction output) {
        Logger2.logArgs("PcInputHandlerImpl", "ResponseInputAction", output.getCount());
        if (this.idleHandler != null) {
            this.idleHandler.onActive();
        }
    }

    @EventSubscribe("ResponseVirtualGamePadIn")
    @Keep
    public void on(ResponseVirtualGamePadIn in) {
        Logger2.logArgs("PcInputHandlerImpl", "ResponseVirtualGamePadIn", in, delegate);
        // A connected virtual pad disables the local mouse under the VIRTUAL_GAME_PAD reason,
        // updates the runtime, notifies the delegate and counts as activity.
        if (runtime != null) {
            PcGlobalStatic.disableLocalMouse(LocalMouseDisableType.VIRTUAL_GAME_PAD);
            runtime.setLocalMouseDisabled(true);
        }
        if (this.delegate != null) {
            delegate.onQrCodeGamePadConnect(true);
        }
        if (this.idleHandler != null) {
            this.idleHandler.onActive();
        }
    }

    @EventSubscribe("ResponseVirtualGamePadOut")
    @Keep
    public void on(ResponseVirtualGamePadOut out) {
        Logger2.logArgs("PcInputHandlerImpl", "ResponseVirtualGamePadOut", out, delegate);
        if (runtime != null) {
            // The runtime flag changes only when restoreLocalMouse returns true, and is then set
            // to the inverse of sEnableLocalMouse; unlike the connect case, this does not mark
            // activity.
            if (PcGlobalStatic.restoreLocalMouse(LocalMouseDisableType.VIRTUAL_GAME_PAD)) {
                runtime.setLocalMouseDisabled(!PcGlobalStatic.sEnableLocalMouse);
            }
        }
        if (this.delegate != null) {
            delegate.onQrCodeGamePadConnect(false);
        }
    }

    /**
     * Relays keyboard changes to the delegate; does nothing without one.
     */
    public void onKeyBoardChanged(PadType padType) {
        if (this.delegate != null) {
            this.delegate.onKeyboardChanged(padType);
        }
    }


    @Override
    public void sendInput(Object... args) {
        // Arguments pass through unchanged; activity is marked even when there is no runtime.
        if (this.runtime != null) {
            this.runtime.sendInput(args);
        }
        if (this.idleHandler != null) {
            this.idleHandler.onActive();
        }
    }

    /**
     * 发送input
     *
     * @param type    0-down
     * @param keyCode keyCode
     * @param mask    mask
     */
    @Override
    public void sendKeyEvent(int type, int keyCode, int mask) {
        // Any type other than 0 is sent as key-up. The key code and key name come from PcConstKey,
        // which is given the Android code and its string name as fallbacks, and the mask becomes
        // the state; activity is marked only when a runtime exists.
        if (runtime != null) {
            // 104: key down, 105: key up
            runtime.sendInput(type == 0 ? 104 : 105,
                    PcConstKey.getPcKeyCode(keyCode, keyCode),
                    PcConstKey.getPcKey(keyCode, KeyEvent.keyCodeToString(keyCode)),
                    PcConstKey.getPcState(mask));
            if (this.idleHandler != null) {
                this.idleHandler.onActive();
            }
        }
    }

    /**
     * 设置回调
     *
     * @param delegate 回调
     */
    @Override
    public void setDelegate(IInputDelegate delegate) {
        // Replaying the cached state through the HardwareEvent handler gives a new delegate
        // onDeviceChange at once instead of waiting for the next hardware change.
        Logger2.logArgs("PcInputHandlerImpl", "setDelegate", delegate, deviceInfo);
        this.delegate = delegate;
        if (deviceInfo != null) {
            on(deviceInfo);
        }
    }

    @Override
    public void setHotkeySwitchGamePadModeEnabled(boolean switchable) {
        Logger2.logArgs("PcInputHandlerImpl", "setHotkeySwitchGamePadModeEnabled", switchable);
        // Applied only while the view is attached; otherwise the setting is silently dropped.
        if (inputView != null && ViewCompat.isAttachedToWindow(inputView)) {
            inputView.setHotkeySwitchGamePadModeEnabled(switchable);
        }
    }
}
