/*
 * Creates GameRuntime instances and finds the one that belongs to a Context. getSessionFor first
 * asks the cached IGamingView, then the context itself, then the base context of a ContextWrapper,
 * and throws if none of them provides a runtime.
 */
package com.quavino.gaming.hex;

import android.content.Context;
import android.content.ContextWrapper;

import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;

public final class RuntimeFactory {

  public static GameRuntime createSession() {
    return new MobileGameSession();
  }

  public static GameRuntime createFallbackSession() {
    return new GameStreamController();
  }

  public static IGamingView getView(Context context) {
    return NApi.getIns().getCache().get(context);
  }

  public static GameRuntime getSessionFor(Context context) {
    IGamingView view = getView(context);
    if (view != null) {
      return view.get();
    }
    if (context instanceof RuntimeProvider) {
      return ((RuntimeProvider) context).get();
    } else if (context instanceof ContextWrapper) {
      // Only one wrapper level is unwrapped; a provider nested deeper is not found and the
      // exception below is thrown.
      context = ((ContextWrapper) context).getBaseContext();
      if (context instanceof RuntimeProvider) {
        return ((RuntimeProvider) context).get();
      }
    }

    throw new IllegalArgumentException("context must impl IRuntime");
  }

  public interface RuntimeProvider {

    GameRuntime get();
  }
}
