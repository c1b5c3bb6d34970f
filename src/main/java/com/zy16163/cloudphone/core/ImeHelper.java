/*
 * Gated by the config flag ENABLE_MOBILE_CLOUD_IME, each key-down becomes one sendInput call.
 * Delete and Enter are sent as OUT_KEY codes, and any other printing key is sent as OUT_TEXT
 * holding its character. onMotionEvent and onCommand have empty bodies.
 */
package com.zy16163.cloudphone.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.input.mobile.MobileConstKey;
import com.quavino.gaming.hex.GameRuntime;

/**
 * Typing on a hardware keyboard while the phone uses its own (cloud) input method: Backspace,
 * Enter and printable characters go to the phone. Touches and the phone's commands need nothing
 * here, the phone's keyboard shows in the stream.
 */
public final class ImeHelper {
    private final GameRuntime session;

    public ImeHelper(GameRuntime session) {
        this.session = session;
    }

    public void onMotionEvent(MotionEvent ev) {
    }

    public void onKeyEvent(KeyEvent event) {
        // Boolean.TRUE.equals treats a null config flag as off. Only ACTION_DOWN passes, so each
        // press is sent once.
        if (session == null || event.getAction() != KeyEvent.ACTION_DOWN
                || !Boolean.TRUE.equals(NApi.getIns().getConfig().ENABLE_MOBILE_CLOUD_IME)) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            session.sendInput(MobileConstKey.OUT_KEY, MobileConstKey.KEY_BACKSPACE);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            session.sendInput(MobileConstKey.OUT_KEY, MobileConstKey.KEY_ENTER);
        } else if (event.isPrintingKey() && event.getUnicodeChar() != 0) {
            session.sendInput(MobileConstKey.OUT_TEXT, String.valueOf((char) event.getUnicodeChar()));
        }
    }

    public void onCommand(String cmd) {
    }
}
