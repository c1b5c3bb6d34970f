/*
 * Makes a button act as one key of a remote keyboard. XML attributes give the key code, key name
 * and modifier bits. Each touch sends a press on down and a release on up through the GameHost.
 * Before a press, the shift bit in the modifier flags shared through InputStateManager.state is
 * brought in line with this key. Setting a click listener turns the key handling off. With
 * eventEnabled, the button listens for CapitalChange events only while attached and switches its
 * label between upper and lower case.
 */
package com.quavino.android.cloudgame.gaming.Input.virtualview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.quavino.gaming.hex.GameHost;
import com.quavino.gaming.hex.GameHostImpl;
import com.netease.android.cloudgame.event.EventCenter;
import com.zy16163.cloudphone.common.EventSubscribe;
import com.zy16163.cloudphone.common.InputStateManager;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.zy16163.cloudphone.common.ViewAttrs;

@SuppressLint("ClickableViewAccessibility")
public final class VirtualButton extends AppCompatButton implements View.OnTouchListener {
    public final boolean eventEnabled;
    public final int keyCode;
    public final String keyName;
    /**
     * Bitmask added to the shared flags only in the press command. Bit 4 also decides whether the
     * shared shift state is set or cleared on touch down.
     */
    public int modifiers;

    public final GameHost inputHandler;

    public VirtualButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray must be recycled once the values are read, which is why it is recycled
        // straight after the last read.
        final TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.STYLEABLE_ATTRS);
        eventEnabled = a.getBoolean(ViewAttrs.ATTR_EVENT_ENABLED, false);
        keyCode = a.getInteger(ViewAttrs.ATTR_KEY_CODE, 0);
        keyName = a.getString(ViewAttrs.ATTR_KEY_NAME);
        modifiers = a.getInteger(ViewAttrs.ATTR_MODIFIERS, 0);
        a.recycle();

        // This may be null. onTouch checks for that before sending anything.
        inputHandler = JsonConfigProvider.createHost(context);
        // Without both a nonzero key code and a non-empty name, the button stays a plain clickable
        // view with no key handling.
        if (keyCode != 0 && !TextUtils.isEmpty(keyName)) {
            super.setOnTouchListener(this);
        }

        setClickable(true);
    }

    /**
     * Only the existing label text is re-cased, using the default locale. A view with a null text
     * is left unchanged.
     */
    @EventSubscribe("CapitalChange")
    public final void on(CapitalChangeEvent event) {
        final CharSequence text = getText();
        if (text != null) {
            String con = String.valueOf(text);
            setText(event.uppercase ? con.toUpperCase() : con.toLowerCase());
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventEnabled) {
            // Registering here and unregistering on detach keeps the subscription tied to the time
            // the view is on screen.
            EventCenter.instance.register(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (eventEnabled) {
            EventCenter.instance.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void setOnClickListener(@Nullable final OnClickListener l) {
        // cancel onTouch handler, use onClick handler instead
        super.setOnTouchListener(null);
        // Wrapping the listener makes the view state refresh before the caller's handler runs.
        // Passing null removes both the click listener and, through the line above, the touch
        // handling.
        super.setOnClickListener(l == null ? null : (v -> {
            InputStateManager.refreshViewState(v);
            l.onClick(v);
        }));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Returning false lets the view's normal touch handling run.
        if (inputHandler == null || keyCode == 0 || TextUtils.isEmpty(keyName)) {
            return false;
        }
        // The flags in this state are shared by every button, so a change to the shift bit here is
        // seen by the next key pressed.
        InputStateManager.ModifierState state = InputStateManager.state;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // bring the shared shift flag (4) in line with this key's modifiers;
                // command 104 presses a key, 105 releases it, 16 is the shift key
                if ((modifiers & 4) == 4) {
                    int flags = state.flags;
                    if ((flags & 4) != 4) {
                        state.flags = flags | 4;
                        ((GameHostImpl) inputHandler).sendCommand(new Object[]{104, 16, "shift", state.flags});
                    }
                } else {
                    int flags = state.flags;
                    if ((flags & 4) == 4) {
                        // OR then XOR always clears bit 4 and keeps the other bits, e.g. flags 6
                        // becomes 6|4=6, then 6^4=2.
                        state.flags = (flags | 4) ^ 4;
                        ((GameHostImpl) inputHandler).sendCommand(new Object[]{105, 16, "shift", state.flags});
                    }
                }
                ((GameHostImpl) inputHandler).sendCommand(new Object[]{104, keyCode, keyName, state.flags | modifiers});
                // The press above combines the shared flags with this key's own modifiers, e.g.
                // flags 2 with modifiers 1 sends 3.
                v.setSelected(true);
                InputStateManager.refreshViewState(v);
                handled = true;
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            // Outside, cancel and up all count as release, so a key is never left pressed when the
            // gesture is interrupted. The release carries only the shared flags, not this key's
            // modifiers.
            case MotionEvent.ACTION_UP:
                ((GameHostImpl) inputHandler).sendCommand(new Object[]{105, keyCode, keyName, state.flags});
                v.setSelected(false);
                // Clicking after the release lets click handling and accessibility see the tap.
                v.performClick();
                handled = true;
                break;
            // Moves are consumed so the key stays pressed until the gesture ends.
            case MotionEvent.ACTION_MOVE:
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Payload of the CapitalChange event. uppercase picks which case the labels switch to.
     */
    public static final class CapitalChangeEvent {
        public boolean uppercase;
    }
}
