/*
 * Wraps a single-thread scheduled executor so queued and delayed work runs one task at a time on
 * one background thread. Calls made after shutdown skip the task rather than submit it.
 */
package com.zy16163.cloudphone.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** One worker thread that runs tasks in order, now or after a delay. */
public final class TaskExecutor {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cg-task");
        // Daemon, so pending or delayed tasks do not keep the process from exiting.
        t.setDaemon(true);
        return t;
    });

    public void execute(Runnable task) {
        if (!executor.isShutdown()) executor.execute(task);
    }

    public void executeDelayed(Runnable task, long delayMs) {
        if (!executor.isShutdown()) executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
