/*
 * A button that sends one configured key, given by type, name and modifier in XML attributes, to
 * the context's game session as key down on press and key up on release, with haptic feedback.
 * Touch sends keys only when a key type and name are set and no click listener has replaced the
 * touch listener. Gamepad and D-pad confirm keys emulate a short press with a debounce. When
 * listenEvents is set, the button is registered on the global EventBus while attached and changes
 * its label's case on CapitalChange events.
 */
package com.quavino.gaming.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.quavino.gaming.core.input.pc.PcGlobalStatic;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RuntimeFactory;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.Styleable;

@SuppressLint("ClickableViewAccessibility")
public final class NCGVirtualButton extends AppCompatButton implements View.OnTouchListener {

    private final GameRuntime sender;
    private final int keyType;
    private final String keyName;
    private int keyModifier;
    private final boolean listenEvents;
    /**
     * Last case event applied; an equal event that follows it is skipped.
     */
    private CapitalChangeEvent lastCapitalEvent;
    /**
     * Time of the last accepted confirm key press, in wall-clock milliseconds, used for the 200 ms
     * debounce.
     */
    private long lastKeyTime = 0;

    public NCGVirtualButton(Context context) {
        this(context, null);
    }

    public NCGVirtualButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NCGVirtualButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.NCGVirtualButton);
        listenEvents = a.getBoolean(Styleable.NCGVirtualButton_listenEvents, false);
        keyType = a.getInteger(Styleable.NCGVirtualButton_keyType, 0);
        keyName = a.getString(Styleable.NCGVirtualButton_keyName);
        keyModifier = a.getInteger(Styleable.NCGVirtualButton_keyModifier, 0);
        a.recycle();
        sender = RuntimeFactory.getSessionFor(context);
        // Installs the touch listener directly through super, so only a usable key configuration
        // gets one.
        if (keyType != 0 && !TextUtils.isEmpty(keyName)) {
            super.setOnTouchListener(this);
        }
        setClickable(true);
    }

    @EventSubscribe("CapitalChange")
    final void on(CapitalChangeEvent e) {
        // Repeats of the same case are ignored; for example, two uppercase events in a row change
        // the text only once.
        if (lastCapitalEvent != null && lastCapitalEvent.equals(e)) {
            return;
        }
        lastCapitalEvent = e;
        CharSequence content = getText();
        if (content == null) {
            return;
        }
        String con = String.valueOf(content);
        // Rewrites the whole current label in the requested case, using the default locale.
        setText(e.isUppercase() ? con.toUpperCase() : con.toLowerCase());
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listenEvents) {
            EventBus.global.register(NCGVirtualButton.this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (listenEvents) {
            EventBus.global.unregister(NCGVirtualButton.this);
        }
        super.onDetachedFromWindow();
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returns false without sending when no session or key is set, leaving the event to
        // default handling.
        if (sender == null || keyType == 0 || TextUtils.isEmpty(keyName)) {
            return false;
        }
        boolean down, up;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                down = true;
                up = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves are consumed without sending anything, so a held finger produces exactly
                // one down and one up.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Cancel and outside count as release, so a key that went down is always sent up when
            // the gesture ends.
            case MotionEvent.ACTION_OUTSIDE: {
                down = false;
                up = true;
                break;
            }
            default: {
                return false;
            }
        }
        if (down) {
            sendKey(true, v);
            v.setSelected(true);
            // 震动
            PcGlobalStatic.haptic(v);
        } else if (up) {
            v.setSelected(false);
            sendKey(false, v);
            // The click fires only after the key-up, so click handling runs with the key already
            // released.
            v.performClick();
        }
        return true;
    }

    public void sendKey(boolean down, View v) {
        if (keyType != 0 && !TextUtils.isEmpty(keyName)) {
            if (down) {
                // Key down carries the modifier, while key up sends only type and name.
                PcGlobalStatic.getSimpleSender().sendKeyDown(keyType, keyName, keyModifier, sender);
            } else {
                PcGlobalStatic.getSimpleSender().sendKeyUp(keyType, keyName, sender);
            }
        }
    }

    private static void hapticClick(View.OnClickListener delegate, View v) {
        // 震动
        PcGlobalStatic.haptic(v);
        delegate.onClick(v);
    }

    private void releaseKey() {
        sendKey(false, NCGVirtualButton.this);
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        // A click listener replaces the key-sending touch listener, so the button then acts only
        // as a click with haptic feedback; passing null clears both.
        super.setOnTouchListener(null);
        super.setOnClickListener(l == null ? null : (v) -> hapticClick(l, v));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no session, no key event is consumed and default key handling is not reached
        // either.
        if (sender == null) return false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean isClickKey = keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        long now = System.currentTimeMillis();
        boolean isDownAction = action == KeyEvent.ACTION_DOWN;

        if (isClickKey) {
            // A down is accepted only if more than 200 ms have passed since the last accepted one;
            // for example, downs at 1000 and 1150 ms send once. Ups and debounced downs are still
            // consumed.
            if (isDownAction && (now - lastKeyTime) > 200) {
                lastKeyTime = now;
                sendKey(true, NCGVirtualButton.this);
                // 延迟执行释放操作
                postDelayed(this::releaseKey, 16);
                performClick();
            }
            return true;
        }

        // Right-thumb button presses are consumed and do nothing; all other keys are left
        // unhandled.
        return keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR;
    }

    public static final class CapitalChangeEvent {
        final boolean uppercase;

        public CapitalChangeEvent(boolean uppercase) {
            this.uppercase = uppercase;
        }

        private boolean isUppercase() {
            return uppercase;
        }

        /**
         * Two events are equal when their case flags match, which is what the dedup in on() relies
         * on.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            return obj instanceof CapitalChangeEvent && this.uppercase == ((CapitalChangeEvent) obj).uppercase;
        }
    }
}
