/*
 * Bridges a host-supplied input delegate and the game runtime. Touch, key and raw input calls are
 * forwarded to the GameRuntime given to init, and each forwarded call also reports user activity
 * to the IdleHandler. Events from the global EventBus (device state, virtual gamepad connect and
 * disconnect, input acks) are relayed to the delegate once attach has registered this object, and
 * ctl turns numeric action codes into bus events. Until init runs, sends are silently dropped;
 * until setDelegate runs, callbacks and interception are no-ops.
 */
package com.quavino.gaming.core;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IInputHandler;
import com.quavino.gaming.api.handler.IMobileInputHandler;
import com.quavino.gaming.core.input.mobile.MobileVirtualGamePadView;
import com.quavino.gaming.core.input.mobile.virtual.rs_next.RsDragV3ToggleEvent;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputDeviceMonitor;
import com.quavino.gaming.hex.QrCodeResponse;
import com.quavino.gaming.hex.ResolutionHandler;
import com.quavino.inner.core.push.data.ResponseInputAction;
import com.quavino.inner.core.push.data.ResponseVirtualGamePadIn;
import com.quavino.inner.core.push.data.ResponseVirtualGamePadOut;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ResponseSubscriber;
import com.zy16163.cloudphone.core.IdleHandler;

import org.json.JSONObject;

public class MobileInputHandlerImpl implements IMobileInputHandler {
    public static final String TAG = "MobileInputHandlerImpl";
    /**
     * Host callback target; stays null until setDelegate, and every use checks for null first.
     */
    private IInputDelegate delegate;
    private GameRuntime inputSender;
    /**
     * Starts as an empty DeviceState so setDelegate can push an initial state before any
     * HardwareEvent arrives; only on() replaces it.
     */
    private InputDeviceMonitor.DeviceState deviceInfo = new InputDeviceMonitor.DeviceState();
    private IdleHandler inputListener;
    /**
     * Last known gamepad flag, copied from each device state and carried into every virtual
     * gamepad event posted by ctl.
     */
    private boolean gamePadActive;

    @Override
    public void setDelegate(IInputDelegate delegate) {
        Logger2.logValues(TAG, "setDelegate", delegate, deviceInfo);
        this.delegate = delegate;
        // fire a state-init
        if (deviceInfo != null) {
            this.on(deviceInfo);
        }
    }

    private void subscribeQrEvents() {
        // Registers the success and failure handlers for QR code responses; ctl(4) reaches this,
        // and each call subscribes again.
        ResponseSubscriber.getInstance().subscribe(QrCodeResponse.class, g -> onQrCodeReceived(g), (i, s, object) -> this.onQrCodeCleared(i, s, object));
    }

    private void onQrCodeCleared(int code, String msg, JSONObject extra) {
        if (delegate != null) {
            // A failure is reported with its code and a null QR string, while success in
            // onQrCodeReceived always uses code 0.
            delegate.onQrCode(code, null);
        }
    }

    private void onQrCodeReceived(QrCodeResponse g) {
        if (delegate != null) {
            delegate.onQrCode(0, g.qrCode);
        }
    }

    /**
     * Looks up the gaming view cached for the given view and returns its delegate only when that
     * view's input handler is this class; otherwise returns null.
     */
    public static IInputDelegate getDelegate(View inputView) {
        IGamingView gameView = NApi.getIns().getCache().get(inputView);
        if (gameView == null) {
            return null;
        }
        IInputHandler handler = gameView.getInput();
        if (handler instanceof MobileInputHandlerImpl) {
            return ((MobileInputHandlerImpl) handler).delegate;
        }
        return null;
    }

    public void attach() {
        EventBus.global.register(this);
    }

    @Override
    public void ctl(int action) {
        // Codes 7, 0, 1, 2 and 20 to 22 all become a virtual gamepad event tagged with the current
        // gamepad flag; 3 requests focus on MobileInputView, 4 subscribes to QR events, 23 posts a
        // drag toggle, and any other code is ignored.
        if (action == 7 || action == 0 || action == 1 || action == 2) {
            EventBus.global.post(new MobileVirtualGamePadView.MobileVirtualGamePadEvent(action, gamePadActive));
        } else if (action == 3) {
            EventBus.global.post(new MobileInputView.RequestMobileFocusEvent());
        } else if (action == 4) {
            subscribeQrEvents();
        } else if (action == 20
                || action == 21
                || action == 22
        ) {
            EventBus.global.post(new MobileVirtualGamePadView.MobileVirtualGamePadEvent(action, gamePadActive));
        } else if (action == 23) {
            EventBus.global.post(new RsDragV3ToggleEvent());
        }
    }

    public void detach() {
        EventBus.global.unregister(this);
    }

    public boolean interceptEvent(InputEvent e) {
        // Reads the field once so the null check and the call use the same delegate; with no
        // delegate, or an event that is neither key nor motion, nothing is intercepted.
        IInputDelegate delegate = this.delegate;
        if (delegate == null) {
            return false;
        }
        if (e instanceof KeyEvent) {
            return delegate.interceptKeyEvent((KeyEvent) e);
        }
        if (e instanceof MotionEvent) {
            return delegate.interceptMotionEvent((MotionEvent) e);
        }
        return false;
    }

    public void init(GameRuntime sender, IdleHandler idle) {
        this.inputSender = sender;
        inputListener = idle;
    }

    @EventSubscribe("HardwareEvent")
    @Keep
    public void on(InputDeviceMonitor.DeviceState state) {
        // The state is stored even when null, but a null state leaves gamePadActive at its
        // previous value and notifies no one.
        deviceInfo = state;
        if (deviceInfo != null) {
            gamePadActive = deviceInfo.gamepad;
            if (delegate != null) {
                // The TV-platform flag is read from global config on each change, not cached.
                delegate.onDeviceChange(deviceInfo.gamepad, deviceInfo.keyboard, deviceInfo.mouse, NApi.getIns().getConfig().isTVPlatform());
            }
            Logger2.log(TAG, "onDeviceChange," + deviceInfo);
        }
    }

    @EventSubscribe("ResponseInputAction")
    @Keep
    public void on(ResponseInputAction ack) {
        Logger2.logValues(TAG, "ResponseInputAction", ack.getCount());
        if (inputListener != null) {
            // An input ack counts as user activity only; its count is logged and not used
            // otherwise.
            inputListener.onUserActive();
        }
    }

    @EventSubscribe("ResponseVirtualGamePadIn")
    @Keep
    public void on(ResponseVirtualGamePadIn in) {
        Logger2.logValues(TAG, "ResponseVirtualGamePadIn", in, delegate);
        if (delegate != null) {
            delegate.onQrCodeGamePadConnect(true);
        }
        if (inputListener != null) {
            inputListener.onUserActive();
        }
    }

    @EventSubscribe("ResponseVirtualGamePadOut")
    @Keep
    public void on(ResponseVirtualGamePadOut out) {
        Logger2.logValues(TAG, "ResponseVirtualGamePadOut", out, delegate);
        if (delegate != null) {
            delegate.onQrCodeGamePadConnect(false);
        }
    }

    @Override
    public void sendInput(Object... args) {
        if (inputSender != null) {
            inputSender.sendInput(args);
        }
        if (inputListener != null) {
            inputListener.onUserActive();
        }
    }

    @Override
    public void sendKeyEvent(int keycode) {
        if (inputSender != null) {
            // Key events go out as the pair (6, keycode) through the same sendInput path as
            // generic input.
            inputSender.sendInput(6, keycode);
        }
        if (inputListener != null) {
            inputListener.onUserActive();
        }
    }

    // maps a MotionEvent action to the remote touch command
    private int mapButton(int action) {
        // Matches only the four exact action values, giving UP 3, DOWN 1, MOVE 2 and CANCEL 4; any
        // other value, including one with pointer-index bits set, returns -1.
        switch (action) {
            case MotionEvent.ACTION_UP: {
                return 3;
            }
            case MotionEvent.ACTION_DOWN: {
                return 1;
            }
            case MotionEvent.ACTION_MOVE: {
                return 2;
            }
            case MotionEvent.ACTION_CANCEL: {
                return 4;
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    public void sendTouchEvent(int btn, float x, float y, int pointerId) {
        if (inputSender == null) {
            return;
        }
        // Unmapped actions are dropped before scaling, so no coordinates are sent and no activity
        // is reported.
        int button = mapButton(btn);
        if (button < 0) {
            return;
        }
        // Converts view coordinates into the remote resolution using the runtime's current scale
        // info; for example, a DOWN at (x, y) is sent as (1, scaleWidth(x), scaleHeight(y),
        // pointerId).
        ResolutionHandler.ResolutionInfo info = inputSender.getResolutionHelper().getScaleInfo();
        int scaledX = info.scaleWidth(x);
        int scaledY = info.scaleHeight(y);
        inputSender.sendInput(button, scaledX, scaledY, pointerId);
        if (inputListener != null) {
            inputListener.onUserActive();
        }
    }
}
