/*
 * Routes touch events on one target view to a remote game runtime as mouse, touch or joypad input,
 * using one of four touch listeners chosen by mouse type. handle gets the runtime from the view's
 * context, swaps the listener on the view and destroys the previous listener. Each listener is an
 * inner class that reads the outer runtime and view fields, so those fields must be set before a
 * listener is built. MobileMoveMouseImpl forwards absolute multi-touch points. MoveMouseImpl and
 * TouchMouseImpl turn finger motion into relative or absolute mouse moves and button codes through
 * PcGlobalStatic's key-mouse sender. RightBallImpl sends drag deltas scaled by the joypad
 * converters.
 */
package com.quavino.gaming.core.input.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quavino.gaming.api.handler.IPcInputHandler;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputDeviceMonitor;
import com.quavino.gaming.hex.RuntimeFactory;
import com.zy16163.cloudphone.core.Logger2;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GeneralVirtualMouseHandler {

    /**
     * Created on the first handle call and then kept, even when a later view comes from a
     * different context.
     */
    private GameRuntime inputSender;
    private View targetView;

    private IPcInputHandler.MouseType mouseType = IPcInputHandler.MouseType.NONE;
    /**
     * Ids of pointers that MobileMoveMouseImpl has reported down and not yet up; insertion order
     * sets the order of the release inputs sent on cancel.
     */
    private final Set<Integer> pointerIds = new LinkedHashSet<>();
    private IMouse mouseImpl = null;

    /**
     * A null view is ignored. The same type on the same view is logged and skipped. Any other
     * change rebuilds the listener, even when only the view differs.
     */
    public void handle(View view, IPcInputHandler.MouseType mouseType) {
        if (view == null) {
            return;
        }
        if (inputSender == null) {
            inputSender = RuntimeFactory.fromContext(view.getContext());
        }
        if (this.mouseType.equals(mouseType) && view.equals(targetView)) {
            // 重复请求
            Logger2.logValues("double request skipping", mouseType, view);
            return;
        }
        this.mouseType = mouseType;
        // The old view loses its clickability and listener only when the view changes; for the
        // same view the listener is simply replaced below.
        if (!view.equals(targetView)) {
            if (targetView != null) {
                targetView.setClickable(false);
                targetView.setOnTouchListener(null);
            }
        }
        // Assigned before the switch because MoveMouseImpl's constructor reads targetView to build
        // its gesture detector; without a view it gets no detector.
        targetView = view;
        // The previous listener is destroyed before its replacement is built; of the four, only
        // MoveMouseImpl does any work in destroy.
        if (mouseImpl != null) {
            mouseImpl.destroy();
        }
        switch (mouseType) {
            case MOVE_MOUSE:
                mouseImpl = new MoveMouseImpl();
                break;
            case MOBILE_MOVE_MOUSE:
                mouseImpl = new MobileMoveMouseImpl();
                break;
            case TOUCH_MOUSE:
                mouseImpl = new TouchMouseImpl();
                break;
            case GAME_PAD_RIGHT_BALL:
                mouseImpl = new RightBallImpl();
                break;
            // For NONE the view still ends up clickable, but setOnTouchListener(null) leaves it
            // with no handler.
            case NONE:
                mouseImpl = null;
                break;
            default:
                throw new IllegalArgumentException("nonsupport mouse type");
        }
        view.setClickable(true);
        view.setOnTouchListener(mouseImpl);
    }

    /**
     * Touch listener that handle installs on the target view; destroy is called on the old one
     * when it is replaced.
     */
    public interface IMouse extends View.OnTouchListener {
        void destroy();
    }

    public final class MobileMoveMouseImpl implements IMouse {

        @Override
        public void destroy() {

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent ev) {
            // Sends each pointer's absolute position through countAbsX/countAbsY together with its
            // pointer id: input code 1 on down, 2 on move, 3 on up, 4 on cancel. Every event is
            // consumed.
            final int pointerIndex = ev.getActionIndex();
            final int pointerId = ev.getPointerId(pointerIndex);
            switch (ev.getActionMasked()) {
                // Masked, ACTION_POINTER_1_DOWN has the same value as ACTION_POINTER_DOWN, so this
                // matches any extra finger, not only the second one; the same holds for
                // ACTION_POINTER_1_UP below.
                case MotionEvent.ACTION_POINTER_1_DOWN:
                case MotionEvent.ACTION_DOWN:
                    if (inputSender != null) {
                        // The remote cursor is hidden while fingers drive the screen directly.
                        inputSender.setRemoteCursorVisible(false);
                    }
                    float x0 = ev.getX(pointerIndex);
                    float y0 = ev.getY(pointerIndex);
                    if (inputSender != null) {
                        inputSender.sendInput(1, PcGlobalStatic.countAbsX(x0), PcGlobalStatic.countAbsY(y0), pointerId);
                    }
                    pointerIds.add(pointerId);
                    break;
                case MotionEvent.ACTION_POINTER_1_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    float x1 = ev.getX(pointerIndex);
                    float y1 = ev.getY(pointerIndex);
                    if (inputSender != null) {
                        inputSender.sendInput(3, PcGlobalStatic.countAbsX(x1), PcGlobalStatic.countAbsY(y1), pointerId);
                    }
                    pointerIds.remove(pointerId);
                    break;
                // Example: with ids {0, 1} down and the cancel reported for pointer 0, id 0 is
                // removed, code 3 is sent for id 1 at pointer 0's position, the set is cleared,
                // then code 4 is sent for id 0.
                case MotionEvent.ACTION_CANCEL:
                    float x2 = ev.getX(pointerIndex);
                    float y2 = ev.getY(pointerIndex);
                    pointerIds.remove(pointerId);
                    for (Integer id : pointerIds) {
                        if (inputSender != null) {
                            inputSender.sendInput(3, PcGlobalStatic.countAbsX(x2), PcGlobalStatic.countAbsY(y2), id);
                        }
                    }
                    pointerIds.clear();
                    if (inputSender != null) {
                        inputSender.sendInput(4, PcGlobalStatic.countAbsX(x2), PcGlobalStatic.countAbsY(y2), pointerId);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Move events have no meaningful action index, so the position of every
                    // current pointer is sent.
                    final int ptCnt = ev.getPointerCount();
                    for (int i = 0; i < ptCnt; i++) {
                        int pId = ev.getPointerId(i);
                        float x = ev.getX(i);
                        float y = ev.getY(i);
                        if (inputSender != null) {
                            inputSender.sendInput(2, PcGlobalStatic.countAbsX(x), PcGlobalStatic.countAbsY(y), pId);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Trackpad-style handler: finger motion moves the remote mouse by deltas, a tap sends 100 then
     * 101, and a long press sends 100 and holds it until the finger lifts.
     */
    public final class MoveMouseImpl implements IMouse {

        /**
         * Last position of the tracked pointer, used to turn absolute touch coordinates into
         * deltas.
         */
        private float lastX = 0;
        private float lastY = 0;
        private int pointerId = -1;
        /**
         * Set by a long press so that the following up sends the closing 101.
         */
        private boolean longPressed = false;
        private NGestureDetectorCompat gestureDetector;

        MoveMouseImpl() {
            if (targetView == null) {
                return;
            }
            // Of the gesture callbacks, only onSingleTapUp and onLongPress act; the others return
            // false or do nothing.
            gestureDetector = new NGestureDetectorCompat(targetView.getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap sends 100 directly and hands 101 to sendMouseFuture rather than
                    // sending both the same way.
                    PcGlobalStatic.getKeyMouseSender().sendMouse(inputSender, 100, 0, 0, 0, 0);
                    PcGlobalStatic.getKeyMouseSender().sendMouseFuture(inputSender, 101, 0, 0, 0, 0);
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (e.getEventTime() != e.getDownTime()) {
                        // 仅处理按下事件本身触发的长按
                        return;
                    }
                    longPressed = true;
                    PcGlobalStatic.getKeyMouseSender().sendMouse(inputSender, 100, 0, 0, 0, 0);
                    if (targetView != null) {
                        PcGlobalStatic.haptic(targetView);
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }

        @Override
        public void destroy() {
            // Dropping the detector means any later events on this instance skip gesture
            // recognition.
            if (gestureDetector != null) {
                gestureDetector = null;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Physical-mouse events still pass through the switch but then return false, so only
            // finger input reaches the gesture detector.
            boolean isMousePointer = InputDeviceMonitor.isMouseMotion(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (inputSender != null) {
                        // The remote cursor is shown for finger input and hidden for a physical
                        // mouse.
                        inputSender.setRemoteCursorVisible(!isMousePointer);
                    }
                    final int index = ev.getActionIndex();
                    pointerId = ev.getPointerId(index);
                    lastX = ev.getX(index);
                    lastY = ev.getY(index);
                    longPressed = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_1_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP: {
                    // On ACTION_POINTER_UP, a count of two means one of two fingers lifted, which
                    // sends the 100/101 pair with 2 as the second argument.
                    if (ev.getPointerCount() == 2 && inputSender != null) {
                        PcGlobalStatic.getKeyMouseSender().sendMouse(inputSender, 100, 2, 0, 0, 0);
                        PcGlobalStatic.getKeyMouseSender().sendMouseFuture(inputSender, 101, 2, 0, 0, 0);
                    }
                    if (longPressed && inputSender != null) {
                        PcGlobalStatic.getKeyMouseSender().sendMouse(inputSender, 101, 0, 0, 0, 0);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // When the tracked pointer is gone, the handler rebases on pointer 0 and the
                    // action index (0 for moves). Example: the remaining finger is at x=300, so
                    // lastX becomes 300 and this event reports a delta of 0.
                    int index = ev.findPointerIndex(pointerId);
                    if (index == -1) {
                        lastX = ev.getX();
                        lastY = ev.getY();
                        index = ev.getActionIndex();
                        pointerId = ev.getPointerId(index);
                    }
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    double diffX = x - lastX;
                    double diffY = y - lastY;
                    // Updated before sending so each move reports only the change since the
                    // previous event; the deltas are scaled by countDiffX/countDiffY.
                    lastX = x;
                    lastY = y;
                    PcGlobalStatic.getKeyMouseSender().sendMouse(inputSender, 102, 0,
                            PcGlobalStatic.countDiffX(diffX), PcGlobalStatic.countDiffY(diffY));
                    break;
                }
                // Hover, scroll and button actions are not consumed, so other handlers can receive
                // them.
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    return false;
                default:
                    break;
            }
            if (!isMousePointer) {
                // 触屏模拟鼠标时执行手势识别
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Turns a drag into joypad input using pointer 0's coordinates: 112 on down, 113 with scaled
     * deltas on move, 114 on up or cancel.
     */
    public final class RightBallImpl implements IMouse {
        private float lastX = 0;
        private float lastY = 0;

        @Override
        public void destroy() {

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = x;
                    lastY = y;
                    if (inputSender != null) {
                        inputSender.sendInput(112, 0, 2);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // No break: after performClick, an up falls through and sends the same 114 as
                    // a cancel.
                    v.performClick();
                case MotionEvent.ACTION_CANCEL: {
                    if (inputSender != null) {
                        inputSender.sendInput(114, 0, 2);
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    double diffX = x - lastX;
                    double diffY = y - lastY;
                    lastX = x;
                    lastY = y;
                    if (inputSender != null) {
                        inputSender.sendInput(113, 0, 2,
                                PcGlobalStatic.countJoyPadX(diffX), PcGlobalStatic.countJoyPadY(diffY));
                    }
                    return true;
                }
            }
            // Any other action is left unconsumed.
            return false;
        }
    }


    /**
     * Maps the finger to a mouse button held from down to up. With PcGlobalStatic.sMouseABSEnable
     * set, the remote cursor is also placed at the finger's absolute spot; otherwise it moves by
     * deltas.
     */
    public final class TouchMouseImpl implements IMouse {

        /**
         * Negative until the first event, when it is read from the view's context.
         */
        private float touchSlop = -1f;
        private float lastX = 0;
        private float lastY = 0;
        private long lastDownTime = 0;

        private boolean absPressed = false;
        private Boolean cloudPcMode;

        TouchMouseImpl() {
            if (inputSender != null && inputSender.getGameInfo() != null &&
                    inputSender.getGameInfo().isCloudPc()) {
                cloudPcMode = Boolean.FALSE;
            }
        }

        @Override
        public void destroy() {

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSlop < 0) {
                final Context context = v.getContext();
                touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            }
            if (null == cloudPcMode && inputSender != null) {
                cloudPcMode = Boolean.FALSE;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (inputSender != null) {
                        inputSender.setRemoteCursorVisible(true);
                    }
                    if (inputSender != null) {
                        long now = SystemClock.elapsedRealtime();
                        // Example: with a slop of 8 px, a second down 200 ms after the last one
                        // and 3 px away sends no absolute move, so the position stays put. After
                        // 400 ms, or after moving more than the slop on both axes, the position is
                        // sent again.
                        if ((now - lastDownTime > 400 || (Math.abs(lastX - x) > touchSlop && Math.abs(lastY - y) > touchSlop)) && PcGlobalStatic.sMouseABSEnable
                        ) {
                            PcGlobalStatic
                                    .getKeyMouseSender()
                                    .sendMouse(inputSender, 102, 1,
                                            PcGlobalStatic.countAbsX(x), PcGlobalStatic.countAbsY(y));
                        }
                        if (Boolean.TRUE.equals(cloudPcMode)) {
                            if (PcGlobalStatic.sMouseABSEnable) {
                                PcGlobalStatic
                                        .getKeyMouseSender()
                                        .sendMouse(inputSender, 100, 0,
                                                0, 0, 0);
                                absPressed = true;
                            }
                        } else {
                            PcGlobalStatic
                                    .getKeyMouseSender()
                                    .sendMouse(inputSender, 100, 0,
                                            0, 0, 0);
                        }
                    }
                    // Taken after sending, so the 400 ms window is measured from the end of this
                    // down.
                    lastDownTime = SystemClock.elapsedRealtime();
                    break;
                }

                case MotionEvent.ACTION_POINTER_1_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Same two-finger rule as MoveMouseImpl: lifting one of two fingers sends the
                    // 100/101 pair with 2 as the second argument.
                    if (event.getPointerCount() == 2 && inputSender != null) {
                        PcGlobalStatic.getKeyMouseSender().sendMouse(inputSender, 100, 2, 0, 0, 0);
                        PcGlobalStatic.getKeyMouseSender().sendMouseFuture(inputSender, 101, 2, 0, 0, 0);
                    }
                    if (inputSender != null) {
                        if (Boolean.TRUE.equals(cloudPcMode)) {
                            if (!PcGlobalStatic.sMouseABSEnable && !absPressed) {
                                return true;
                            }
                            PcGlobalStatic
                                    .getKeyMouseSender()
                                    .sendMouse(inputSender, 101, 0,
                                            0, 0, 0);
                            absPressed = false;
                            return true;
                        }
                        PcGlobalStatic
                                .getKeyMouseSender()
                                .sendMouse(inputSender, 101, 0,
                                        0, 0, 0);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // In absolute mode this breaks instead of returning, so lastX/lastY are
                    // refreshed at the end of the method.
                    if (PcGlobalStatic.sMouseABSEnable) {
                        if (inputSender != null && lastX != x && lastY != y) {
                            PcGlobalStatic
                                    .getKeyMouseSender()
                                    .sendMouse(inputSender, 102, 1,
                                            PcGlobalStatic.countAbsX(x), PcGlobalStatic.countAbsY(y));
                        }
                        break;
                    }
                    // Example: lastX 100 and x 112 give diffX 12, which countDiffX scales before
                    // sending; this branch updates lastX/lastY itself and returns.
                    double diffX = x - lastX;
                    double diffY = y - lastY;
                    lastX = x;
                    lastY = y;
                    PcGlobalStatic
                            .getKeyMouseSender()
                            .sendMouse(inputSender, 102, 0,
                                    PcGlobalStatic.countDiffX(diffX), PcGlobalStatic.countDiffY(diffY));
                    return true;
                }
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    return false;
                default:
                    // Other actions are consumed without touching the stored position.
                    return true;
            }
            // Reached only by down and absolute-mode moves, so the next event compares against
            // this point.
            lastX = x;
            lastY = y;
            return true;
        }
    }

}
