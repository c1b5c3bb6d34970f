package com.quavino.gaming.hex;

import com.quavino.gaming.api.handler.IShadowClientHandler;
import com.zy16163.cloudphone.core.RtcClient;

import java.util.List;

/**
 * Contract for one game session. RuntimeFactory creates these and resolves them from a Context.
 */
public interface GameRuntime {

  StatsReporter getEngine();

  void post(Runnable runnable);

  void setAudioEnabled(boolean enabled);

  void setRenderMode(int mode);

  void updateServers(List<String> servers);

  ResolutionHandler getStats();

  void notifyEvent(Object... params);

  void startEngine();

  void stopEngine();

  void pause();

  void setRtcClient(RtcClient client);

  void registerCallback(String msgId, WebSocketClient.MessageCallback callback);

  InputDeviceMonitor getDevice();

  IShadowClientHandler getClientHandler();

  boolean hasTask(GameLaunchParams task);

  GameLaunchParams getTask();

  void sendInput(Object... input);

  void destroy();

  /**
   * Supplies the RTC client when it is needed.
   */
  interface RtcClientProvider {
    RtcClient getRTCClient();
  }
}
