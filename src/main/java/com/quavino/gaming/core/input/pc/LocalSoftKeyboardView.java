/*
 * Turns edits in a text field into remote input: each deleted character is sent as a Backspace
 * press and release, an inserted lone newline as Enter, and other inserted text Base64-encoded
 * through a GameRuntime. The field always holds one seed character, reseeded with the listener
 * detached, so deletions stay observable and resets send nothing. show and hide switch visibility,
 * focus and the system keyboard. Keyboard callbacks lift the panel, or quit and notify the
 * OnLocalKeyboardListener when the keyboard closes while this view is visible.
 */
package com.quavino.gaming.core.input.pc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RuntimeFactory;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.DrawableIds;
import com.zy16163.cloudphone.core.KeyboardUtils;
import com.zy16163.cloudphone.core.LayoutIds;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ViewIds2;

/**
 * 软键盘输入View
 */
@SuppressLint("ViewConstructor")
public final class LocalSoftKeyboardView extends FrameLayout implements TextWatcher, KeyboardUtils.KeyboardListener {

    private final GameRuntime inputSender;
    /**
     * Updated on every keyboard callback, even while this view is gone, so it follows the system
     * keyboard rather than this view.
     */
    private boolean imeShowing = false;
    private EditText inputField;
    private View keyboardPanel;
    private OnLocalKeyboardListener listener;
    private View virtualButton;

    public LocalSoftKeyboardView(ViewGroup container) {
        super(container.getContext());
        inputSender = RuntimeFactory.create(getContext());
        setupViews();
        container.addView(this, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void setupViews() {
        inflate(getContext(), LayoutIds.keyboardLayout, this);
        setBackgroundResource(DrawableIds.keyboardBackground);
        inputField = findViewById(ViewIds2.inputField);
        keyboardPanel = findViewById(ViewIds2.keyboardPanel);
        virtualButton = findViewById(ViewIds2.virtualButton);
        inputField.addTextChangedListener(this);
        if (NApi.getIns().IS_DEV) {
            inputField.setOnKeyListener((v, keyCode, event) -> onKey(v, keyCode, event));
        }
        resetText();

        ActivityStateUtils.setSafeClickListener(virtualButton, this::onVirtualButtonClick);
        ActivityStateUtils.setSafeClickListener(findViewById(ViewIds2.quitButton), this::onQuitButtonClick);
    }

    // key codes are sent as Windows virtual key codes (press 104, release 105)
    private void sendKey(int key, String keyName) {
        // Press then release with the same code and name, so the remote side gets one whole
        // keystroke.
        inputSender.sendInput(104, key, keyName, 0);
        inputSender.sendInput(105, key, keyName, 0);
    }

    private void onVirtualButtonClick(View view1) {
        if (listener != null) {
            listener.onUseVirtual();
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the field still handles the key after it is
     * logged.
     */
    private static boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger2.log("LocalSoftKeyboardView", "keyCode:" + keyCode);
        return false;
    }

    private void quit() {
        hide();
        if (listener != null) {
            listener.onQuit();
        }
    }

    private void onQuitButtonClick(View view) {
        hide();
        if (listener != null) {
            listener.onQuit();
        }
    }

    private void resetText() {
        // Without detaching, the clear would send Backspaces and the emptied field would trigger
        // another reset from afterTextChanged.
        inputField.removeTextChangedListener(this);
        inputField.getText().clear();
        // The seed gives the IME something to delete, so a delete on an otherwise empty field
        // still produces a text change and a Backspace.
        inputField.getText().append("1");
        inputField.setSelection(inputField.getText().length());
        inputField.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 确保光标始终在末尾
        inputField.setSelection(inputField.getText().length());
        // Example: deleting the seed "1" has already sent one Backspace; the emptied field is
        // reseeded here without sending anything.
        if (TextUtils.isEmpty(s)) {
            resetText();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不需要处理
    }

    /**
     * 处理键盘事件（从外部转发过来的）
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // False tells the caller the event was not used.
        if (inputField.hasFocus()) {
            return inputField.dispatchKeyEvent(event);
        }
        return false;
    }

    public void hide() {
        // Makes repeated hides, such as quit after the quit button already hid the view, do
        // nothing.
        if (getVisibility() == GONE) {
            return;
        }
        resetText();
        setVisibility(GONE);
        inputField.clearFocus();
        KeyboardUtils.hideKeyboard(inputField);
        // Undoes the lift from onKeyboardVisibility so the next show starts from the layout
        // position.
        keyboardPanel.setTranslationY(0f);
    }

    /**
     * 检查软键盘是不是显示状态
     */
    public boolean isImeShowing() {
        return imeShowing;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow, so a detached view gets no more
        // keyboard callbacks.
        EventBus.global.register(this);
        // 设置窗口监听，用于检测窗口大小变化（软键盘显示隐藏）
        KeyboardUtils.addListener(ActivityUtils.getActivity(this), this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.global.unregister(this);
        KeyboardUtils.removeListener(ActivityUtils.getActivity(this), this);
    }

    @Override
    public void onKeyboardVisibility(boolean isOpen, int keyBoardHeight) {
        boolean visible = getVisibility() == VISIBLE;
        imeShowing = isOpen && keyBoardHeight > 0;
        Logger2.log("LocalSoftKeyboardView", "view visible:" + visible + ", keyboard show: " + isOpen + ", keyBoardHeight:" + keyBoardHeight);
        // While gone, callbacks only update imeShowing; they neither move the panel nor quit.
        if (!visible) {
            // 输入界面已经被隐藏
            return;
        }
        if (isOpen) {
            // Example: screen 2400, view 2400, keyboard 900 gives 2400 - 2400 - 900 = -900,
            // lifting the panel by 900; a view already shrunk to 1500 gives 0.
            final int offset;
            Activity activity = ActivityUtils.getActivity(this);
            if (activity != null && getHeight() > 0) {
                // The panel moves up by the part of the keyboard that overlaps this view: none when
                // the view was resized above the keyboard; without a measured view or activity it
                // falls back to moving up by the keyboard height.
                offset = KeyboardUtils.getScreenSize(activity).y - getHeight() - keyBoardHeight;
            } else {
                offset = -keyBoardHeight;
            }
           keyboardPanel.setTranslationY(offset);
        } else {
            // 软键盘被关闭，也当作退出输入
            quit();

        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One Backspace per replaced or deleted character. Example: the IME turns composing "ab"
        // into "abc" (start 1 after the seed, before 2, count 3), sending two Backspaces and then
        // "abc".
        if (before > 0) {
            for (int i = 0; i < before; i++) {
                sendKey(8, "Backspace");
            }
        }
        if (count > 0 && start >= 0 && start + count <= s.length()) {
            CharSequence change = s.subSequence(start, start + count);
            String value = change.toString();
            // Only an insert that is exactly one newline becomes Enter; "a\n" goes out as text.
            if ("\n".equals(value)) {
                sendKey(13, "Enter");
            } else {
                // Bytes use the platform default charset and are Base64-encoded without line
                // breaks.
                inputSender.sendInput(135, Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
            }
        }
    }

    public void setOnLocalKeyboardListener(OnLocalKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Visibility must come first because a GONE view cannot take focus, and handleKeyEvent
     * forwards only while the field is focused.
     */
    public void show() {
        setVisibility(VISIBLE);
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(inputField);
    }

    /**
     * onQuit follows the quit button or the keyboard closing while visible; onUseVirtual follows
     * the virtual button.
     */
    public interface OnLocalKeyboardListener {
        void onQuit();

        void onUseVirtual();
    }
}
