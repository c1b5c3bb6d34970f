/*
 * Process-wide singleton holding registered listeners in a copy-on-write list, so adding a
 * listener never disturbs a traversal already under way.
 */
package com.zy16163.cloudphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器注册表。
 */
@org.jetbrains.annotations.ApiStatus.Internal
public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ListenerRegistry() {}

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * 添加监听器。
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Declares no methods, so any implementing object can be registered.
     */
    @org.jetbrains.annotations.ApiStatus.Internal
    public interface Listener {

    }
}
