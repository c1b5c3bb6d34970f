/*
 * Full-screen overlay in the PC input view that shows one of three on-screen keyboards (text pad,
 * number pad or local soft keyboard) or nothing at all. applyPadType is the outside entry point.
 * It remembers the last real pad, maps UNSPECIFIED back to it and then calls switchPad, which
 * inflates each pad the first time it is needed and toggles the visibility of whichever pads
 * exist. Key and generic motion events go only to the pad named by padType. Hide buttons do not
 * hide the view themselves; they post HIDE on the global event bus, while switch buttons call
 * switchPad directly.
 */
package com.quavino.gaming.core.input.pc;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IPcInputHandler;
import com.quavino.gaming.core.NCGVirtualButton;
import com.quavino.gaming.core.PcInputView;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RuntimeFactory;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.DrawableIds;
import com.zy16163.cloudphone.core.LayoutIds;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ViewAnimations;
import com.zy16163.cloudphone.core.ViewIds2;

@SuppressLint({"ViewConstructor"})
public final class VirtualSimpleKeyBoardView extends FrameLayout {

    private LocalSoftKeyboardView localKeyboard;
    private View numberButton;
    private View numberPad;
    private View textButton;
    private View textPad;
    // Runtime captured once at construction and used only for keyboard-state reports; the other
    // sends look the runtime up again on each call.
    private final GameRuntime inputSender = RuntimeFactory.get(getContext());
    // Starts as HIDE, so the event handlers return false until a pad is applied.
    private IPcInputHandler.PadType padType = IPcInputHandler.PadType.HIDE;
    private boolean capsLock = false;
    // Last shown/hidden state reported to the runtime; it lets sendImeState skip repeated reports
    // of the same state.
    private boolean keyboardActive = false;
    // Defaults to TEXT, so an UNSPECIFIED request before any pad was applied opens the text pad.
    // Only applyPadType changes it; the on-pad switch buttons do not.
    private IPcInputHandler.PadType lastPadType = IPcInputHandler.PadType.TEXT;

    public VirtualSimpleKeyBoardView(PcInputView parent) {
        super(parent.getContext());
        setBackgroundResource(DrawableIds.keyboardBackground);
        // -1 is MATCH_PARENT for both dimensions, so the overlay covers the whole parent.
        parent.addView(this, new FrameLayout.LayoutParams(-1, -1));
        // Forced because keyboardActive already starts false, and the unforced path would skip
        // this first hidden report.
        sendImeState(false, true);
    }

    private void inflateNumberPad() {
        if (this.numberPad != null) {
            return;
        }
        // Inflates into this view, so the pad becomes a child and the findViewById calls below can
        // reach its buttons.
        LayoutInflater.from(getContext()).inflate(LayoutIds.virtualNumberPad, this);
        this.numberPad = findViewById(ViewIds2.numberPad);
        View tempView = findViewById(ViewIds2.numberHide);
        if (this.numberPad != null) {
            ActivityStateUtils.setOnClick(this.numberPad, VirtualSimpleKeyBoardView::ignoreNumberClick);
        }
        ActivityStateUtils.setOnClick(tempView, view -> onHideClick(view));
        View tempView2 = findViewById(ViewIds2.numberSwitchText);
        // textButton sits on the number pad and switches back to text; switchPad focuses it on TV
        // after showing the number pad.
        this.textButton = tempView2;
        ActivityStateUtils.setOnClick(tempView2, view -> onTextClick(view));
    }

    private static void ignoreNumberClick(View v) {
    }

    private void inflateTextPad() {
        if (this.textPad != null) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(LayoutIds.virtualTextPad, this);
        this.textPad = findViewById(ViewIds2.textPad);
        ActivityStateUtils.setOnClick(this.textPad, VirtualSimpleKeyBoardView::ignoreTextClick);
        ActivityStateUtils.setOnClick(findViewById(ViewIds2.textCapsLock), view -> onCapsLockClick(view));
        View tempView = findViewById(ViewIds2.textHide);
        ActivityStateUtils.setOnClick(tempView, view -> onHideClick(view));
        View tempView2 = findViewById(ViewIds2.textSwitchNumber);
        // numberButton sits on the text pad and switches to numbers; switchPad focuses it on TV
        // after showing the text pad.
        this.numberButton = tempView2;
        ActivityStateUtils.setOnClick(tempView2, view -> onNumberClick(view));
        ActivityStateUtils.setOnClick(findViewById(ViewIds2.textCtrlShift), view -> onCtrlShiftClick(view));

        ActivityStateUtils.setOnClick(findViewById(ViewIds2.textLocalKeyboard), view -> onLocalClick(view));
    }

    private static void ignoreTextClick(View v) {
    }

    private void initLocalKeyboard() {
        if (this.localKeyboard != null) {
            return;
        }
        // Built once and reused. Its listener either returns to the text pad or requests a full
        // hide through the same path as the hide buttons.
        LocalSoftKeyboardView localSoftKeyboardView = new LocalSoftKeyboardView(this);
        this.localKeyboard = localSoftKeyboardView;
        localSoftKeyboardView.setOnLocalKeyboardListener(new LocalSoftKeyboardView.OnLocalKeyboardListener() {
            @Override
            public void onUseVirtual() {
                VirtualSimpleKeyBoardView.this.switchPad(IPcInputHandler.PadType.TEXT);
            }

            @Override
            public void onQuit() {
                VirtualSimpleKeyBoardView.this.onHideClick(null);
            }
        });
    }

    private void focusNumberButton() {
        this.numberButton.requestFocus();
    }

    private void focusTextButton() {
        this.textButton.requestFocus();
    }

    // padType changes here but lastPadType does not. Example: switching to NUMBER while only the
    // text pad exists inflates the number pad, sets the text pad GONE and the number pad VISIBLE,
    // and hides the local keyboard if one was ever created. Pads that were never inflated stay
    // null, which is why each visibility step checks first.
    private void switchPad(IPcInputHandler.PadType appliedPadType) {
        this.padType = appliedPadType;
        if (this.padType == IPcInputHandler.PadType.TEXT) {
            inflateTextPad();
        }
        View view = this.textPad;
        if (view != null) {
            view.setVisibility(this.padType == IPcInputHandler.PadType.TEXT ? View.VISIBLE : View.GONE);
        }
        if (this.padType == IPcInputHandler.PadType.NUMBER) {
            inflateNumberPad();
        }
        View view2 = this.numberPad;
        if (view2 != null) {
            view2.setVisibility(this.padType == IPcInputHandler.PadType.NUMBER ? View.VISIBLE : View.GONE);
        }
        if (this.padType == IPcInputHandler.PadType.LOCAL) {
            initLocalKeyboard();
        }
        LocalSoftKeyboardView localSoftKeyboardView = this.localKeyboard;
        if (localSoftKeyboardView != null) {
            if (this.padType == IPcInputHandler.PadType.LOCAL) {
                localSoftKeyboardView.show();
            } else {
                localSoftKeyboardView.hide();
            }
        }
        // TV 上切换面板后把焦点移到切换按钮
        if (NApi.getIns().getConfig().isTVPlatform()) {
            if (IPcInputHandler.PadType.TEXT.equals(this.padType)) {
                if (this.numberButton == null) {
                    return;
                }
                // Focus moves 300 ms later rather than at once; if the target button was never
                // inflated, the method returns without moving focus.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VirtualSimpleKeyBoardView.this.focusNumberButton();
                    }
                }, 300L);
            } else if (IPcInputHandler.PadType.NUMBER.equals(this.padType)) {
                if (this.textButton == null) {
                    return;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VirtualSimpleKeyBoardView.this.focusTextButton();
                    }
                }, 300L);
            }
        }
    }

    // Any value other than HIDE shows the view. Example: after applyPadType(NUMBER), a later
    // applyPadType(UNSPECIFIED) resolves to NUMBER and shows the number pad; applyPadType(HIDE)
    // leaves lastPadType unchanged.
    public void applyPadType(IPcInputHandler.PadType appliedPadType) {
        Logger2.log("VirtualSimpleKeyBoardView", "applyPadType", appliedPadType);
        if (IPcInputHandler.PadType.NUMBER.equals(appliedPadType) || IPcInputHandler.PadType.TEXT.equals(appliedPadType) || IPcInputHandler.PadType.LOCAL.equals(appliedPadType)) {
            this.lastPadType = appliedPadType;
        }
        if (appliedPadType == IPcInputHandler.PadType.UNSPECIFIED) {
            appliedPadType = this.lastPadType;
        }
        this.padType = appliedPadType;
        boolean show = IPcInputHandler.PadType.HIDE.equals(appliedPadType) ? false : true;
        if (show) {
            switchPad(this.padType);
            // The caps-lock sync, show animation and shown report run only when the view was GONE,
            // so re-applying a pad while visible just switches pads. The animation gets 0 for the
            // local keyboard and 300 otherwise.
            if (getVisibility() == GONE) {
                PcGlobalStatic.getSimpleSender().syncCapitalLock(this.capsLock, RuntimeFactory.get(getContext()));
                ViewAnimations.show(this, this.padType == IPcInputHandler.PadType.LOCAL ? 0 : 300);
                setImeState(true);
            }
        } else {
            // The hidden report and the release run on every HIDE, even when the view is already
            // hidden; sendImeState drops the duplicate report.
            if (getVisibility() == VISIBLE) {
                ViewAnimations.hide(this);
            }
            setImeState(false);
            PcGlobalStatic.getSimpleSender().release(RuntimeFactory.get(getContext()));
        }
        // The final visibility is set here whatever the animation calls above did.
        setVisibility(!show ? GONE : VISIBLE);
    }

    public IPcInputHandler.PadType getApplied() {
        return this.padType;
    }

    // Returns true only when the current pad exists and consumed the event; the local keyboard
    // must also be VISIBLE. Any other pad type returns false.
    public boolean handleKeyEvent(KeyEvent event) {
        if (this.padType == IPcInputHandler.PadType.LOCAL) {
            LocalSoftKeyboardView localSoftKeyboardView = this.localKeyboard;
            return localSoftKeyboardView != null && localSoftKeyboardView.getVisibility() == VISIBLE && this.localKeyboard.handleKeyEvent(event);
        } else if (this.padType == IPcInputHandler.PadType.TEXT) {
            View view = this.textPad;
            return view != null && view.dispatchKeyEvent(event);
        } else if (this.padType == IPcInputHandler.PadType.NUMBER) {
            View view2 = this.numberPad;
            return view2 != null && view2.dispatchKeyEvent(event);
        } else {
            return false;
        }
    }

    // Same routing rules as handleKeyEvent, applied to generic motion events.
    public boolean handleMotionEvent(MotionEvent event) {
        if (this.padType == IPcInputHandler.PadType.LOCAL) {
            LocalSoftKeyboardView localSoftKeyboardView = this.localKeyboard;
            return localSoftKeyboardView != null && localSoftKeyboardView.getVisibility() == VISIBLE && this.localKeyboard.dispatchGenericMotionEvent(event);
        } else if (this.padType == IPcInputHandler.PadType.TEXT) {
            View view = this.textPad;
            return view != null && view.dispatchGenericMotionEvent(event);
        } else if (this.padType == IPcInputHandler.PadType.NUMBER) {
            View view2 = this.numberPad;
            return view2 != null && view2.dispatchGenericMotionEvent(event);
        } else {
            return false;
        }
    }

    private void setImeState(boolean show) {
        sendImeState(show, false);
    }

    // 状态变化或强制时，通过输入码 136 同步键盘显示状态
    private void sendImeState(boolean keyboardShow, boolean force) {
        // Sends 1 for shown and 0 for hidden, but only when the state differs from the last report
        // or the call is forced.
        if (this.keyboardActive != keyboardShow || force) {
            this.keyboardActive = keyboardShow;
            this.inputSender.sendInput(136, keyboardShow ? 1 : 0);
        }
    }

    private void onHideClick(View v) {
        EventBus.global.post(IPcInputHandler.PadType.HIDE);
    }

    private void onTextClick(View v) {
        switchPad(IPcInputHandler.PadType.TEXT);
    }

    private void onCapsLockClick(View v) {
        // Caps state lives in this view and survives hide and show; applyPadType re-syncs it to
        // the sender each time the view goes from GONE to shown. The posted event carries the new
        // state to other listeners.
        boolean enabled = !this.capsLock;
        this.capsLock = enabled;
        PcGlobalStatic.getSimpleSender().syncCapitalLock(enabled, RuntimeFactory.get(getContext()));
        EventBus.global.post(new NCGVirtualButton.CapitalChangeEvent(this.capsLock));
    }

    private void onNumberClick(View v) {
        switchPad(IPcInputHandler.PadType.NUMBER);
    }

    private void onCtrlShiftClick(View v) {
        PcGlobalStatic.getSimpleSender().sendControlShift(RuntimeFactory.get(getContext()));
    }

    private void onLocalClick(View v) {
        switchPad(IPcInputHandler.PadType.LOCAL);
    }

    // Follows the local keyboard's own IME state rather than padType; false until the local
    // keyboard is first created.
    public boolean isLocalShowing() {
        LocalSoftKeyboardView localSoftKeyboardView = this.localKeyboard;
        return localSoftKeyboardView != null && localSoftKeyboardView.isImeShowing();
    }

    // Based only on padType, not on the view's actual visibility.
    public boolean isPadShowing() {
        return IPcInputHandler.PadType.NUMBER.equals(this.padType) || IPcInputHandler.PadType.TEXT.equals(this.padType) || IPcInputHandler.PadType.LOCAL.equals(this.padType);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
