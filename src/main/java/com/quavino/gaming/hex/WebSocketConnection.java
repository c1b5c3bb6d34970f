/*
 * Wraps a Java-WebSocket client and forwards its open, message, error and close events to a
 * WebSocketListener, but only while the connection is active and has a listener. After close(),
 * deactivate() or a close event, later events are logged and dropped.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.Logger2;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

public final class WebSocketConnection extends org.java_websocket.client.WebSocketClient {

  /**
   * Volatile so that a change made on one thread is seen by library callbacks running on another.
   */
  private volatile boolean active = true;
  private WebSocketListener listener;

  WebSocketConnection(URI serverUri, WebSocketListener listener) {
    super(serverUri);
    this.listener = listener;
  }

  /**
   * Exceptions from the underlying close are logged, not thrown. Clearing active and the listener
   * means the close event that follows is skipped, so the listener is not told about a close it
   * started.
   */
  @Override
  public final void close() {
    try {
      super.close();
    } catch (Exception throwable) {
      Logger2.logException("wsk", throwable);
    }
    active = false;
    listener = null;
  }

  @Override
  public void onClose(int code, String reason, boolean remote) {
    // A local copy keeps the null check and the call on the same reference even if close() clears
    // the field in between.
    WebSocketListener listener = this.listener;
    if (active && listener != null) {
      listener.onClose(this, code, reason, remote);
    } else {
      Logger2.info("wsk", "disabled, skip onClose:" + code + reason + this);
    }
    // Set even when the event was skipped, so every later event is dropped.
    active = false;
  }

  @Override
  public void onError(Exception ex) {
    WebSocketListener listener = this.listener;
    if (active && listener != null) {
      listener.onError(this, ex);
    } else {
      Logger2.error("wsk", "disabled, skip onError:" + ex + this);
    }
  }

  @Override
  public void onMessage(String message) {
    WebSocketListener listener = this.listener;
    if (active && listener != null) {
      listener.onMessage(this, message);
    } else {
      Logger2.info("wsk", "disabled, skip message:" + message + this);
    }
  }

  @Override
  public void onOpen(ServerHandshake handshakedata) {
    WebSocketListener listener = this.listener;
    if (active && listener != null) {
      listener.onOpen(this);
    } else {
      Logger2.info("wsk", "disabled, skip onOpen:" + this);
    }
  }

  /**
   * Silences events but keeps the listener and leaves the socket open; close() also closes the
   * socket.
   */
  public void deactivate() {
    active = false;
  }

  public interface WebSocketListener {

    void onOpen(WebSocketConnection connection);

    void onError(WebSocketConnection connection, Exception throwable);

    void onMessage(WebSocketConnection connection, String message);

    void onClose(WebSocketConnection connection, int code, String reason, boolean remote);
  }
}
