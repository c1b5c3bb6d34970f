package com.zy16163.cloudphone.core;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the current context to listeners, including those added after attach.
 */
public final class ContextBroadcaster {
    private volatile Context context;
    private final Set<ContextListener> listeners;

    public ContextBroadcaster() {
        listeners = new CopyOnWriteArraySet<>();
    }

    public void addListener(ContextListener listener) {
        // A late listener receives the current context at once, before it is added to the set.
        if (context != null) {
            listener.onContextAvailable(context);
        }
        listeners.add(listener);
    }

    public void attach(Context context) {
        // Set before notifying, so a listener that calls getContext sees the new value.
        this.context = context;
        for (ContextListener listener : listeners) {
            listener.onContextAvailable(context);
        }
    }

    /**
     * Listeners are not told about detach; getContext returns null afterwards.
     */
    public void detach() {
        context = null;
    }

    public Context getContext() {
        return context;
    }

    public void removeListener(ContextListener listener) {
        listeners.remove(listener);
    }
}
