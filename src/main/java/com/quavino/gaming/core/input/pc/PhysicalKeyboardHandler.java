/*
 * Sends physical keyboard events to the GameRuntime as PC key codes: 104 for a key down and 105
 * for any other action, with the key label and modifier state. The static handle only forwards
 * events. handleWidthCache also posts each event to the main thread, where a KeyHistory of held
 * key codes records downs and removes them on ups. A key up that has no recorded down gets an
 * extra down and up sent.
 */
package com.quavino.gaming.core.input.pc;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.quavino.gaming.hex.GameRuntime;
import com.zy16163.cloudphone.core.KeyHistory;

public final class PhysicalKeyboardHandler {
    /**
     * Because handleCachedKeyEvent is reached only through this main-looper handler, pressedKeys
     * is only touched on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private KeyHistory<Integer> pressedKeys;

    private void handleCachedKeyEvent(KeyEvent event, GameRuntime context) {
        int keyCode = event.getKeyCode();
        // The history is created on first use.
        if (pressedKeys == null) pressedKeys = new KeyHistory<>(10);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedKeys.add(keyCode);
        } else {
            if (pressedKeys.contains(keyCode))
                pressedKeys.remove(keyCode);
            else {
                // Key up without a recorded key down: send a full down/up pair
                sendKeyEvent(context, event, true);
                context.postInput(105,
                        PcConstKey.getPcKeyCode(event.getKeyCode(), event.getScanCode()),
                        PcConstKey.getKeyLabel(event.getKeyCode(), event.getDisplayLabel()),
                        PcConstKey.getPcState(event.getMetaState()));
            }
        }
    }

    private static void sendKeyEvent(GameRuntime context, KeyEvent event, boolean is_down) {
        if (context == null) return;
        context.sendInput(
            is_down ? 104 : 105,
            PcConstKey.getPcKeyCode(event.getKeyCode(), event.getScanCode()),
            PcConstKey.getKeyLabel(event.getKeyCode(), event.getDisplayLabel()),
            PcConstKey.getPcState(event.getMetaState())
        );
    }

    /**
     * This is the stateless path, which keeps no history of held keys.
     */
    public static boolean handle(GameRuntime context, InputEvent event) {
        if (context == null) return false;
        if (event instanceof KeyEvent) {
            KeyEvent e = (KeyEvent) event;
            sendKeyEvent(context, e, e.getAction() == KeyEvent.ACTION_DOWN);
            return true;
        }
        return false;
    }

    public boolean handleWidthCache(GameRuntime context, InputEvent event) {
        if (context == null) return false;
        // When the config is set to onlyGamePad, keyboard events are declined and left for other
        // handlers.
        if (context.getConfig() != null&&context.getConfig().onlyGamePad)return false;
        if (event instanceof KeyEvent) {
            KeyEvent e = (KeyEvent) event;
            sendKeyEvent(context, e, e.getAction() == KeyEvent.ACTION_DOWN);
            // The event has already been forwarded above; the history bookkeeping runs later on
            // the main thread.
            mainHandler.post(() -> handleCachedKeyEvent(e, context));
            return true;
        }
        return false;
    }
}
