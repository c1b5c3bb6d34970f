/*
 * Pairs replies with pending requests by message id: register stores a callback under an id, and
 * dispatch hands a Message2 to the callback for its id and removes the entry, so each callback
 * runs at most once; clearAll drops every pending callback.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import java.util.HashMap;

public final class RequestTracker {
  private final HashMap<String, WebSocketClient.MessageCallback> callbacks = new HashMap<>();

  /**
   * An empty id or a null callback is ignored; registering an id again replaces the earlier
   * callback.
   */
  final void register(String msgId, WebSocketClient.MessageCallback callback) {
    if (!TextUtils.isEmpty(msgId) && callback != null) {
      callbacks.put(msgId, callback);
    }
  }

  /**
   * Returns true only when a callback was found and run; a null message, an empty id or an unknown
   * id returns false.
   */
  final boolean dispatch(Message2 message2) {
    if (message2 != null && !TextUtils.isEmpty(message2.getId())) {
      if (callbacks.isEmpty()) {
        return false;
      } else {
        String id = message2.getId();
        if (callbacks.containsKey(id)) {
          WebSocketClient.MessageCallback callback = callbacks.get(id);
          callbacks.remove(id);
          if (callback != null) {
            callback.onMessage(message2);
            return true;
          }
        }
        return false;
      }
    } else {
      return false;
    }
  }

  public final void clearAll() {
    callbacks.clear();
  }
}
