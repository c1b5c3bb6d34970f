package com.zy16163.cloudphone.core;

import android.content.Context;

/**
 * LifecycleCallbacks is an implementation of the {@link LifecycleObserver} interface
 * that registers a {@link LifecycleObserver.ConnectivityListener} with the {@link ConnectivityMonitor}
 * on start and unregisters it on stop.
 * LifecycleCallbacks 是 {@link LifecycleObserver} 接口的一个实现，
 * 在 start 时将 {@link LifecycleObserver.ConnectivityListener} 注册到 {@link ConnectivityMonitor}，
 * 在 stop 时注销。
 */
final class LifecycleCallbacks implements LifecycleObserver {

    /**
     * The application context, used to obtain the {@link ConnectivityMonitor}.
     * 应用上下文，用于获取 {@link ConnectivityMonitor}。
     */
    private final Context appContext;

    /**
     * The listener registered with the {@link ConnectivityMonitor}.
     * 注册到 {@link ConnectivityMonitor} 的监听器。
     */
    final LifecycleObserver.ConnectivityListener listener;

    /**
     * Creates a new instance of LifecycleCallbacks with the given context and listener.
     * 创建一个新的 LifecycleCallbacks 实例。
     *
     * @param context  the Android context
     * @param listener the listener to register
     */
    LifecycleCallbacks(Context context, LifecycleObserver.ConnectivityListener listener) {
        // Always keep the application context, whatever context the caller passes
        // 调用者可以选择传递 Activity Context 或其他的 Context，最终都使用 application context
        this.appContext = context.getApplicationContext();
        // The same listener object is passed to register and unregister, so unregistering only
        // works for the instance stored here.
        this.listener = listener;
    }

    /**
     * Registers the listener with the {@link ConnectivityMonitor}.
     * 将监听器注册到 {@link ConnectivityMonitor}。
     */
    private void register() {
        // Uses the stored application context, so the monitor is reached the same way on start and
        // on stop.
        ConnectivityMonitor.getInstance(appContext).register(listener);
    }

    /**
     * Unregisters the listener from the {@link ConnectivityMonitor}.
     * 将监听器从 {@link ConnectivityMonitor} 中注销。
     */
    private void unregister() {
        ConnectivityMonitor.getInstance(appContext).unregister(listener);
    }

    /**
     * Registers the listener when the {@code onStart} event occurs.
     * 在 {@code onStart} 事件发生时注册监听器。
     */
    @Override
    public void onStart() {
        // Each onStart registers again; start and stop are expected to alternate, and repeated
        // starts depend on how the monitor handles duplicates.
        register();
    }

    /**
     * Unregisters the listener when the {@code onStop} event occurs.
     * 在 {@code onStop} 事件发生时注销监听器。
     */
    @Override
    public void onStop() {
        // onDestroy does nothing, so the listener is removed only if onStop has run.
        unregister();
    }

    /**
     * Does nothing.
     * 不执行任何操作。
     */
    @Override
    public void onDestroy() {
    }
}
