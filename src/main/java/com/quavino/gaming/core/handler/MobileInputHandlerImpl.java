/*
 * Forwards mobile input to an InputSender once init() has supplied it. Until then, each send call
 * does nothing. Touch actions are translated to wire types, and coordinates pass through the
 * screen's mapper before sending.
 */
package com.quavino.gaming.core.handler;

import com.quavino.gaming.api.handler.IMobileInputHandler;
import com.quavino.gaming.hex.InputSender;
import com.quavino.gaming.hex.ScreenState;

public class MobileInputHandlerImpl implements IMobileInputHandler {
    private InputSender sender;

    public void init(InputSender sender) {
        this.sender = sender;
    }

    // Maps a MotionEvent action (DOWN, MOVE, UP, CANCEL) to the touch type sent to the server; -1 if unsupported
    private int mapActionType(int action) {
        if (action == 0) {
            return 1;
        } else if (action == 2) {
            return 2;
        } else if (action == 1) {
            return 3;
        } else if (action == 3) {
            return 4;
        } else {
            return -1;
        }
    }

    @Override
    public void sendInput(Object... args) {
        if (sender != null) {
            sender.sendInput(args);
        }
    }

    @Override
    public void sendKeyEvent(int keyCode) {
        if (sender != null) {
            // Key presses go out with type 6 followed by the raw key code.
            sender.sendInput(6, keyCode);
        }
    }

    @Override
    public void sendTouchEvent(int event, float x, float y, int pointerId) {
        if (sender != null) {
            int type = mapActionType(event);
            // Unmapped actions are dropped silently. For example, an action of 5 maps to -1 and
            // sends nothing, while MOVE (2) is sent as type 2.
            if (type < 0) {
                return;
            }
            // The mapper is fetched on every event, so it always reflects the sender's current
            // screen state.
            ScreenState.CoordinateMapper pos = sender.getScreen().getMapper();
            sender.sendInput(type, pos.mapX(x), pos.mapY(y), pointerId);
        }
    }
}
