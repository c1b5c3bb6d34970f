/*
 * Maps each Android Context to the gaming view last cached for it, alongside one visibility flag;
 * all methods synchronize on the instance, so reads and updates never interleave.
 */
package com.quavino.gaming.core;

import android.content.Context;
import android.view.View;

import com.quavino.gaming.api.IGamingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Cache {

  HashMap<Context, View> viewsByContext = new HashMap<>();
  private volatile boolean gamingViewVisible = false;

  public synchronized void cacheGamingView(View view) {
    Context ctx = view.getContext();
    if (ctx == null) {
      return;
    }
    // First drops any context still mapped to this same view, so the view stays reachable only
    // through the context it reports now.
    if (!viewsByContext.isEmpty()) {
      removeCache(view);
    }
    viewsByContext.put(ctx, view);
  }

  public synchronized IGamingView get(Context context) {
    if (context == null) {
      return null;
    }
    View view = viewsByContext.get(context);
    // A stored view that is not an IGamingView gives null, as an unknown context does.
    return view instanceof IGamingView ? (IGamingView) view : null;
  }

  public synchronized IGamingView get(View view) {
    if (view == null || view.getContext() == null) {
      return null;
    }
    return get(view.getContext());
  }

  public synchronized boolean isGamingViewVisible() {
    return gamingViewVisible;
  }

  public synchronized void removeCache(View gamingView) {
    // Keys are gathered first and removed after the loop, which avoids a
    // ConcurrentModificationException.
    ArrayList<Context> needRemove = new ArrayList<>(2);
    for (Map.Entry<Context, View> entry : viewsByContext.entrySet()) {
      Context c = entry.getKey();
      View v = entry.getValue();
      if (gamingView.equals(v)) {
        needRemove.add(c);
      }
    }
    for (Context c : needRemove) {
      viewsByContext.remove(c);
    }
  }

  public synchronized void setGamingViewVisible(View gamingView, boolean visible) {
    gamingViewVisible = visible;
  }
}
