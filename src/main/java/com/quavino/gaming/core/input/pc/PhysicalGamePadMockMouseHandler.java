/*
 * Turns gamepad input into mouse input for the remote. A or DPAD_CENTER drives button 0 and B
 * drives button 2. Each d-pad event sends one move. The left stick sends a move at once and then
 * repeats it every 16 ms through LoppingTask until the stick returns to its dead zone. Button and
 * d-pad state persist between events; releaseAllButtons sends pending releases and clears that
 * state. Moves go out either as relative deltas or as the absolute position of an attached local
 * cursor.
 */
package com.quavino.gaming.core.input.pc;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.quavino.gaming.core.input.mobile.virtual.DPadState;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputDeviceMonitor;
import com.google.gson.annotations.SerializedName;

public class PhysicalGamePadMockMouseHandler {
  private final DPadState dPadState = new DPadState();
  private final DPadState previousDPadState = new DPadState();
  private boolean primaryButtonDown = false;
  private boolean secondaryButtonDown = false;
  private LoppingTask loopingTask = null;
  private final SensitivityConfig sensitivityConfig = new SensitivityConfig();

  private LocalMouseHandler localMouse = null;

  public void attachLocalMouse(LocalMouseHandler localMouse) {
    this.localMouse = localMouse;
  }

  /**
   * Any action other than ACTION_DOWN counts as a release. A button event is sent only when its
   * state changes, so auto-repeated downs send one press. Returns true for every key, including
   * keys it ignores.
   */
  public boolean convertMouseKeyEvent(GameRuntime remote, KeyEvent keyEvent) {
    int action = keyEvent.getAction();
    int keyCode = keyEvent.getKeyCode();
    final boolean primaryButtonKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER
        || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    final boolean secondaryButtonKey = keyCode == KeyEvent.KEYCODE_BUTTON_B;
    boolean pressed = action == KeyEvent.ACTION_DOWN;
    if (primaryButtonKey || secondaryButtonKey) {
      // 100 = button down, 101 = button up; button 0 is left, 2 is right
      if (primaryButtonKey) {
        if (primaryButtonDown != pressed) {
          primaryButtonDown = pressed;
          PcGlobalStatic.getKeyMouseSender().sendMouse(remote,
              pressed ? 100 : 101,
              0,
              0, 0, 0);
        }
      } else {
        if (secondaryButtonDown != pressed) {
          secondaryButtonDown = pressed;
          PcGlobalStatic.getKeyMouseSender().sendMouse(remote,
              pressed ? 100 : 101,
              2,
              0, 0, 0);
        }
      }
    } else if (InputDeviceMonitor.isDpadNavigationKey(keyEvent)) {
      // Each d-pad event sends a single move; unlike the stick, nothing repeats it.
      final Point point = updateDPad(keyCode, pressed);
      moveMouse(remote, point);
    }
    return true;
  }

  public boolean convertMouseMotionEvent(GameRuntime remote, View target, MotionEvent motionEvent) {
    final float leftEventAxisX = motionEvent.getAxisValue(MotionEvent.AXIS_X);
    final float leftEventAxisY = motionEvent.getAxisValue(MotionEvent.AXIS_Y);
    final Point asMousePoint = computeStickDelta(leftEventAxisX, leftEventAxisY);
    if (null == loopingTask) {
      loopingTask = new LoppingTask();
    }
    // A zero delta, inside the dead zone, stops repetition. Otherwise one move goes out now and
    // start() replaces the repeated point. Because start reposts the task, the repeat fires 16 ms
    // after the latest motion event.
    if (0 == asMousePoint.x && 0 == asMousePoint.y) {
      loopingTask.stop();
    } else {
      moveMouse(remote, asMousePoint);
      loopingTask.start(remote, target, asMousePoint);
    }
    return true;
  }

  private Point updateDPad(int keyCode, boolean pressed) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_DOWN:
        // previousDPadState takes the direction's state from before this event, which tells an
        // auto-repeat of a held key apart from a first press.
        previousDPadState.setDown(dPadState.getDown());
        dPadState.setDown(pressed);
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        previousDPadState.setUp(dPadState.getUp());
        dPadState.setUp(pressed);
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        previousDPadState.setRight(dPadState.getRight());
        dPadState.setRight(pressed);
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        previousDPadState.setLeft(dPadState.getLeft());
        dPadState.setLeft(pressed);
        break;
    }
    final Point asMousePoint = new Point(0, 0);
    // A first press uses dpadSensitivity and a held key uses dpadKeepSensitivity. Example with
    // height 1080 and sensitivity 1: a first press gives countDiffY(4.9) = 11 and a repeat gives
    // countDiffY(4.2) = 9. Opposite directions held together cancel to 0.
    final float dpadSensitivity = sensitivityConfig.dpadSensitivity;
    final float dpadKeepSensitivity = sensitivityConfig.dpadKeepSensitivity;
    if (dPadState.getUp()) {
      asMousePoint.y -= PcGlobalStatic.countDiffY(
          previousDPadState.getUp()
              ? dpadKeepSensitivity
              : dpadSensitivity);
    }
    if (dPadState.getDown()) {
      asMousePoint.y += PcGlobalStatic.countDiffY(
          previousDPadState.getDown()
              ? dpadKeepSensitivity
              : dpadSensitivity);
    }
    if (dPadState.getLeft()) {
      asMousePoint.x -= PcGlobalStatic.countDiffY(
          previousDPadState.getLeft()
              ? dpadKeepSensitivity
              : dpadSensitivity);
    }
    if (dPadState.getRight()) {
      asMousePoint.x += PcGlobalStatic.countDiffY(
          previousDPadState.getRight()
              ? dpadKeepSensitivity
              : dpadSensitivity);
    }
    return new Point(asMousePoint);
  }

  private Point computeStickDelta(final float newX, final float newY) {
    final Point asMousePoint = new Point(0, 0);
    // dead zone
    if (Math.abs(newX) < 0.2f && Math.abs(newY) < 0.2f) {
      return asMousePoint;
    }
    // The squared stick radius picks the factor: leftBallEdge at 0.95 or more, leftBallCenter
    // below that. The curve is quadratic and keeps the sign. Example with height 1080: x 0.5 gives
    // 2 * 1.4 * 0.25 = 0.7, scaled to 1; x 1.0 gives 2.5 * 1.4 = 3.5, scaled to 8.
    final float leftBallRadiusPtr = newX * newX + newY * newY;
    final float d = leftBallRadiusPtr >= 0.95f
        ? sensitivityConfig.leftBallEdge
        : sensitivityConfig.leftBallCenter;
    float diffX = d * 1.4f * (newX * newX) * Math.signum(newX);
    float diffY = d * 1.4f * (newY * newY) * Math.signum(newY);
    asMousePoint.x = PcGlobalStatic.countDiffY(diffX);
    asMousePoint.y = PcGlobalStatic.countDiffY(diffY);
    return asMousePoint;
  }

  /**
   * Three paths. Without a local mouse, relative mode is switched on and the delta goes out
   * through sendMouse. When absolute mode is enabled and the local mouse can handle the move, the
   * local cursor moves by the delta and its new position is sent in 0..65535 video-area units.
   * Otherwise the local cursor is hidden and the relative delta is sent.
   */
  private void moveMouse(GameRuntime remote, Point asMousePoint) {
    // 102 = mouse move
    if (null == localMouse) {
      if (null != remote) remote.setRelativeMouseMode(true);
      PcGlobalStatic.getKeyMouseSender().sendMouse(remote,
          102, 0,
          asMousePoint.x, asMousePoint.y);
    } else {
      if (PcGlobalStatic.sMouseABSEnable && localMouse.canHandle()) {
        localMouse.moveDiff(remote, asMousePoint.x, asMousePoint.y);
        if (null != remote) {
          remote.sendInput(102, 1,
              PcGlobalStatic.countAbsX(localMouse.getX()),
              PcGlobalStatic.countAbsY(localMouse.getY()),
              0);
        }
      } else {
        localMouse.hide(remote);
        PcGlobalStatic.getKeyMouseSender().sendMouse(remote,
            102, 0,
            asMousePoint.x, asMousePoint.y);
      }
    }
  }

  /**
   * Sends a release only for buttons still down. Clears both d-pad states so the next press counts
   * as a first press. Stops repetition and drops the task, so the next stick event creates a new
   * one.
   */
  void releaseAllButtons(GameRuntime remote) {
    if (primaryButtonDown) {
      primaryButtonDown = false;
      PcGlobalStatic.getKeyMouseSender().sendMouse(remote,
          101, 0, 0, 0, 0);
    }
    if (secondaryButtonDown) {
      secondaryButtonDown = false;
      PcGlobalStatic.getKeyMouseSender().sendMouse(remote,
          101, 2, 0, 0, 0);
    }
    dPadState.reset();
    previousDPadState.reset();
    if (null != loopingTask) loopingTask.reset();
    loopingTask = null;
  }

  /**
   * These values are fed to countDiffY as deltas, so they scale with screen height and
   * sSensitivity; the SerializedName keys are the Gson field names.
   */
  public static final class SensitivityConfig {
    @SerializedName(value = "left_ball_center")
    float leftBallCenter = 2f;
    @SerializedName(value = "left_ball_edge")
    float leftBallEdge = 2.5f;
    @SerializedName(value = "dpad")
    float dpadSensitivity = 4.9f;
    @SerializedName(value = "dpad_keep")
    float dpadKeepSensitivity = 4.2f;
  }

  public final class LoppingTask {
    /**
     * Runs on the view's message queue. Each run checks running, the captured remote and the
     * point, then reschedules itself, so one start keeps moving by the same point until stop,
     * reset or detachment.
     */
    public Runnable mMovingTask = new Runnable() {
      public void run() {
        if (running && remote != null && lastPoint != null) {
          moveMouse(remote, lastPoint);
          scheduleNextMove();
        }
      }
    };
    private Point lastPoint;
    private View view = null;
    private volatile boolean running = false;
    private GameRuntime remote = null;

    private void reset() {
      // Also drops the view, so scheduleNextMove cannot post again until start supplies a new one.
      stop();
      view = null;
    }

    private void scheduleNextMove() {
      // A move is scheduled only while running and while ViewCompat.isAttachedToWindow(view) holds for the view.
      if (running && view != null && ViewCompat.isAttachedToWindow(view)) {
        // Removing the pending run first keeps at most one run queued, so repeated start calls do
        // not stack moves.
        view.removeCallbacks(mMovingTask);
        view.postDelayed(mMovingTask, 16L);
      }
    }

    public void start(GameRuntime remote, View view, Point point) {
      this.view = view;
      running = true;
      this.remote = remote;
      lastPoint = point;
      scheduleNextMove();
    }

    public void stop() {
      // Clearing running also keeps a run that is already executing from rescheduling itself.
      if (null != view) view.removeCallbacks(mMovingTask);
      running = false;
    }
  }
}
