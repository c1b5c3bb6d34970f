/*
 * One shared instance runs every task on a cached pool, which reuses idle threads and starts new
 * ones when all are busy, with no upper limit.
 */
package com.zy16163.cloudphone.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's HTTP requests off the main thread. */
public final class TaskRunner {
    public static final TaskRunner INSTANCE = new TaskRunner();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-http");
        // Daemon threads never keep the JVM from exiting.
        t.setDaemon(true);
        return t;
    });

    private TaskRunner() {
    }

    /** Runs task; tag names it in logs (may be null). */
    public void execute(Runnable task, String tag) {
        pool.execute(task);
    }
}
