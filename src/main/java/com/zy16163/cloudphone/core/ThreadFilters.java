package com.zy16163.cloudphone.core;

public final class ThreadFilters {
    /**
     * 判断线程是否在线程注册表中。
     *
     * @param threadRegistry 线程注册表
     * @param threadData     线程数据
     * @return 是否在线程注册表中
     */
    public static boolean isThreadRegistered(ThreadRegistry threadRegistry, ThreadDetails threadData) {
        // A null id counts as not registered rather than causing an error.
        Long id = threadData.getId();
        return id != null && threadRegistry.containsThreadId(id);
    }

    /**
     * 判断当前线程是否在线程注册表中。
     *
     * @param threadRegistry 线程注册表
     * @return 是否在线程注册表中
     */
    public static boolean isCurrentThreadRegistered(ThreadRegistry threadRegistry) {
        // Checks the thread object itself, unlike the overloads, which check by id.
        return threadRegistry.containsThread(Thread.currentThread());
    }

    /**
     * 判断线程是否在线程注册表中。
     *
     * @param threadRegistry 线程注册表
     * @param thread         线程
     * @return 是否在线程注册表中
     */
    public static boolean isThreadRegistered(ThreadRegistry threadRegistry, Thread thread) {
        // Checks by id, so a different Thread object with the same id also matches.
        return threadRegistry.containsThreadId(thread.getId());
    }
}
