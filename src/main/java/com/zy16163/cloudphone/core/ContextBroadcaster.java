/*
 * Keeps the current Context and pushes it to OnContextAvailableListener callbacks: attach stores
 * it and notifies every registered listener, addListener replays it to a newcomer, and detach
 * clears it silently.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextBroadcaster {
    private volatile Context context;
    private final Set<OnContextAvailableListener> listeners;

    public ContextBroadcaster() {
        listeners = new CopyOnWriteArraySet<>();
    }

    public void addListener(OnContextAvailableListener listener) {
        // A listener added after attach gets the held context immediately instead of waiting for
        // the next attach.
        if (context != null) {
            listener.onContextAvailable(context);
        }
        listeners.add(listener);
    }

    public void attach(Context context) {
        this.context = context;
        for (OnContextAvailableListener listener : listeners) {
            listener.onContextAvailable(context);
        }
    }

    public void detach() {
        // Listeners stay registered and are not told; the next attach notifies them again.
        context = null;
    }

    public Context getContext() {
        return context;
    }

    public void removeListener(OnContextAvailableListener listener) {
        listeners.remove(listener);
    }
}
