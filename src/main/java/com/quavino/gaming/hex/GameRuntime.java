/*
 * Declares the operations of a game streaming session: starting it from GameLaunchParams, sending
 * input at once or delayed, sending requests whose reply comes to a
 * WebSocketClient.MessageCallback, resuming, stopping and destroying, and access to its stats
 * reporter, resolution helper and input device monitor. RtcClientProvider supplies an RtcClient.
 */
package com.quavino.gaming.hex;

import com.quavino.gaming.api.handler.IShadowClientHandler;
import com.zy16163.cloudphone.core.RtcClient;

import java.util.List;

public interface GameRuntime {

  StatsReporter getController();

  void restartWithCallback(Runnable callback);

  void onDeviceStateChanged(boolean connected);

  void scheduleTimeout(int delayTime);

  void setDisableCodecs(List<String> disableCodecs);

  ResolutionHandler getResolutionHelper();

  void sendInputDelayed(Object... args);

  void resumeStream();

  void stop();

  void onIdle();

  void attachView(RtcClient view);

  void sendRequest(String quality, WebSocketClient.MessageCallback callback);

  InputDeviceMonitor getDevice();

  IShadowClientHandler getShadowClientHandler();

  boolean startSession(GameLaunchParams info);

  GameLaunchParams getGameInfo();

  void sendInput(Object... input);

  void destroy();

  interface RtcClientProvider {
    RtcClient getRTCClient();
  }
}
