/*
 * A full-screen FrameLayout that serves as the input surface for the game session tied to its
 * context. Touch, key and generic motion events are routed, in a fixed order, through an IME
 * helper, a general mobile input handler and a virtual gamepad view. While attached, it is
 * registered on the global EventBus. Bus events then rebind touch handling when loading ends,
 * forward server commands, update rotation from configuration changes, and toggle the gamepad or
 * request focus. Detaching unregisters the view and releases the handler and gamepad view.
 */
package com.quavino.gaming.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.input.mobile.MobileVirtualGamePadView;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputCommandEvent;
import com.quavino.gaming.hex.LoadingGate;
import com.quavino.gaming.hex.RuntimeFactory;
import com.quavino.gaming.hex.TouchHandler;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.TouchHelper;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.StartupEvent;
import com.zy16163.cloudphone.core.GeneralMobileInputHandler;
import com.zy16163.cloudphone.core.ConfigEvent;
import com.zy16163.cloudphone.core.ImeHelper;

public final class MobileInputView extends FrameLayout {
    private final TouchHelper touchHelper = new TouchHelper();
    private final TouchHandler viewportHelper;
    private final GameRuntime gameSession;
    private final GeneralMobileInputHandler gmsiHandler;
    private final ImeHelper imeHelper;
    private final MobileVirtualGamePadView gamePadView;

    public MobileInputView(Context context) {
        this(context, null);
    }

    public MobileInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public MobileInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every helper is built around the same session, so all of them send to and read from one
        // runtime.
        this.gameSession = RuntimeFactory.getSessionFor(getContext());
        this.viewportHelper = new TouchHandler(this, gameSession);
        this.gmsiHandler = new GeneralMobileInputHandler(this, gameSession);
        this.imeHelper = new ImeHelper(gameSession);
        this.gamePadView = new MobileVirtualGamePadView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The IME helper sees every touch only after normal dispatch has run, and whether or not a
        // child consumed it; the result returned is the child's.
        boolean isConsume = super.dispatchTouchEvent(ev);
        if(imeHelper != null) {
            imeHelper.onMotionEvent(ev);
        }
        return isConsume;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(imeHelper != null) {
            imeHelper.onKeyEvent(event);
        }
        // On TV, while the IME is showing, key events go to the general handler and then to the
        // default dispatch, skipping the gamepad view so keys reach the IME instead of the game;
        // the IME helper has already seen the event either way.
        if (NApi.getIns().getConfig().isTVPlatform() && gmsiHandler.isImeShowing()) {
            Logger2.logValues("MobileInputView", "ime showing, ignore gamepad event", event);
            if(gmsiHandler.dispatchKeyEvent(event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        // Off TV, or with no IME showing, the virtual gamepad view gets the first chance to
        // consume the key.
        if (gamePadView.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return super.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // While the IME is showing, joystick and other generic motion skip the gamepad view and
        // take the default path.
        if (!gmsiHandler.isImeShowing()) {
            if (gamePadView.dispatchGenericMotionEvent(event)) {
                return true;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    public GeneralMobileInputHandler getGMSIHandler() {
        return gmsiHandler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after each layout, so the touch handler's size always matches the laid-out view.
        viewportHelper.updateViewSize(getWidth(), getHeight());
    }

    @EventSubscribe("GatewayConnected")
    @Keep
    void on(StartupEvent e) {
        // On gateway connection the handler is paused and any remote stick drag is reset, so no
        // held stick state carries over.
        gmsiHandler.onPause();
        MobileVirtualGamePadView pad = gamePadView;
        if (pad != null) {
            pad.resetRemoteStickDragging();
        }
    }

    @EventSubscribe("loading event")
    @Keep
    void on(LoadingGate.LoadingEvent e) {
        // When loading finishes, touch handling is bound to this view, rotation is refreshed and
        // the pad checks object-detect status; while loading, only rotation is refreshed. Input is
        // enabled only when not loading.
        if (!e.loading) {
            // load done
            touchHelper.bind(this, gameSession, gmsiHandler);
            viewportHelper.updateRotation(this, null);
            MobileVirtualGamePadView pad = gamePadView;
            if (pad != null) {
                pad.checkObjectDetectStatus(gameSession);
            }
        } else {
            viewportHelper.updateRotation(this, null);
        }
        gmsiHandler.setInputEnabled(this, !e.loading);
    }


    @EventSubscribe("ServerInputData")
    @Keep
    void on(InputCommandEvent e) throws IllegalAccessException, InstantiationException {
        // The handler runs the server command before the IME helper sees it; this can throw the
        // reflection exceptions declared above.
        gmsiHandler.dispatchCmd(e.getCmd(), this);
        if (imeHelper != null) {
            imeHelper.onCommand(e.getCmd());
        }
    }

    @EventSubscribe("tv configuration changed")
    @Keep
    public void on(ConfigEvent.TvConfig e) {
        // On TV, rotation follows this bus event, because onConfigurationChanged ignores TV.
        viewportHelper.updateRotation(this, e.config);
        gamePadView.onConfigurationChanged(e);
    }

    @EventSubscribe("VirtualGamePadEvent")
    @Keep
    void on(MobileVirtualGamePadView.MobileVirtualGamePadEvent e) {
        // Receives the events posted by MobileInputHandlerImpl.ctl, which carry the action code
        // and gamepad flag.
        gamePadView.toggle(e, gameSession, this);
    }

    @EventSubscribe("RequestMobileFocusEvent")
    @Keep
    void on(RequestMobileFocusEvent e) {
        Logger2.log("MobileInputView", "requesting focus");
        // Made focusable first, since Android ignores requestFocus on a view that is not
        // focusable.
        setFocusable(true);
        requestFocus();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus events arrive only while attached; onDetachedFromWindow unregisters the view.
        EventBus.global.register(MobileInputView.this);
        viewportHelper.updateRotation(this, null);
        if (NApi.getIns().getConfig().isTVPlatform()) {
            // The session's input device is started only on TV and is stopped again on detach.
            gameSession.getDevice().start(getContext());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.global.unregister(MobileInputView.this);
        // Releases the handler and destroys the gamepad view after unregistering, so no bus event
        // reaches them once they are torn down.
        gmsiHandler.release();
        if (NApi.getIns().getConfig().isTVPlatform()) {
            gameSession.getDevice().stop();
        }
        gamePadView.destroy(this);
    }

    /**
     * Marker event with no data; it triggers the focus request handled above.
     */
    public static class RequestMobileFocusEvent {
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (!gainFocus) {
            // The gamepad view is told about focus loss before the default focus handling runs.
            gamePadView.onLossFocus();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation follows system configuration only on non-TV devices without a fixed
        // orientation; other cases only log.
        if (!NApi.getIns().getConfig().isTVPlatform() && !NApi.getIns().getConfig().FIXED_ORIENTATION) {
            viewportHelper.updateRotation(this, newConfig);
        } else {
            Logger2.log("MobileInputView", "tv,ignore onConfigurationChanged");
        }
    }
}
