/*
 * Routes gamepad key and motion events to one of two handlers. While mock-mouse mode is on, they
 * become mouse buttons and moves; otherwise they pass through as gamepad input. When a remote is
 * given, the event's device id is recorded on its device before dispatch.
 */
package com.quavino.gaming.core.input.pc;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.InputDeviceMonitor;

final class PhysicalGamePadHandler {
  private final PhysicalGamePadPassThroughHandler passThroughHandler =
      new PhysicalGamePadPassThroughHandler();
  private final PhysicalGamePadMockMouseHandler mockMouseHandler =
      new PhysicalGamePadMockMouseHandler();

  private boolean mockMouseActive = false;

  void attachLocalMouse(LocalMouseHandler localMouse) {
    mockMouseHandler.attachLocalMouse(localMouse);
  }

  void releaseMockMouse(GameRuntime remote) {
    mockMouseHandler.releaseAllButtons(remote);
  }

  void setMockMouseMode(GameRuntime remote, boolean flag) {
    // Only leaving mock-mouse mode sends releases for held buttons and stops stick repetition;
    // entering it sends nothing.
    if (mockMouseActive ^ flag) {
      if (mockMouseActive) {
        mockMouseHandler.releaseAllButtons(remote);
      }
    }
    mockMouseActive = flag;
  }

  boolean isMockMouseMode() {
    return mockMouseActive;
  }

  boolean handleMotionEvent(GameRuntime remote, final View target, final MotionEvent motionEvent) {
    final int deviceId = motionEvent.getDeviceId();
    if (null != remote) remote.getDevice().setLastDeviceId(deviceId);
    if (mockMouseActive) {
      return mockMouseHandler.convertMouseMotionEvent(remote, target, motionEvent);
    }
    return passThroughHandler.passThroughMotionEvent(remote, deviceId, motionEvent);
  }

  public boolean handleRemoteStickEvent(GameRuntime remote, KeyEvent keyEvent) {
    // Outside mock-mouse mode, or for keys that are not d-pad keys, returns false so the caller
    // handles the event itself.
    if (mockMouseActive && InputDeviceMonitor.isDpadKey(keyEvent)) {
      return mockMouseHandler.convertMouseKeyEvent(remote, keyEvent);
    }
    return false;
  }

  public boolean onKeyEvent(GameRuntime remote, KeyEvent keyEvent) {
    final int deviceId = keyEvent.getDeviceId();
    if (null != remote) remote.getDevice().setLastDeviceId(deviceId);
    if (mockMouseActive) {
      return mockMouseHandler.convertMouseKeyEvent(remote, keyEvent);
    }
    return passThroughHandler.passThroughKeyEvent(remote, deviceId, keyEvent);
  }
}
