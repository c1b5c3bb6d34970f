/*
 * Forwards PC keyboard input to an InputSender and routes keyboard or mouse mode changes through
 * EventCenter. A key event is translated by KeyMapper into a code, a name and a meta state before
 * sending. Mode changes are posted as events, not sent directly, and a single registered listener
 * is told when the keyboard changes.
 */
package com.quavino.gaming.core.handler;

import android.view.KeyEvent;

import com.quavino.android.cloudgame.gaming.Input.KeyMapper;
import com.quavino.gaming.api.handler.IPcInputHandler;
import com.quavino.gaming.hex.InputSender;
import com.netease.android.cloudgame.event.EventCenter;

public class PcInputHandlerImpl implements IPcInputHandler {
    private IPcInputHandler.OnKeyboardChange keyboardChangeListener;
    private InputSender sender;

    public void init(InputSender sender) {
        this.sender = sender;
    }

    @Override
    public void sendInput(Object... args) {
        if (sender != null) {
            sender.sendInput(args);
        }
    }

    @Override
    public void sendKeyEvent(int action, int keyCode, int metaState) {
        if (sender != null) {
            // Action 0 sends 0x68 and every other action sends 0x69. The key name falls back to
            // KeyEvent.keyCodeToString() when KeyMapper has none.
            sender.sendInput(action == 0 ? 0x68 : 0x69, KeyMapper.mapKeyCode(keyCode, keyCode),
                    KeyMapper.mapKeyName(keyCode, KeyEvent.keyCodeToString(keyCode)),
                    KeyMapper.mapMetaState(metaState));
        }
    }

    @Override
    public void registerKeyboardChange(OnKeyboardChange onKeyboardChange) {
        // Replaces any earlier listener, since only one is kept.
        this.keyboardChangeListener = onKeyboardChange;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void onKeyBoardChanged(PadType padType) {
        if (this.keyboardChangeListener != null) {
            this.keyboardChangeListener.onKeyboardChanged(padType);
        }
    }

    @Override
    public void changeKeyboard(PadType padType) {
        // Goes out through EventCenter instead of the sender, so it works even before init() has
        // been called.
        EventCenter.instance.post(padType);
    }

    @Override
    public void changeMouseType(MouseType mouseType) {
        EventCenter.instance.post(mouseType);
    }

}
