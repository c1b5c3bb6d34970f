/*
 * Singleton that runs one game-launch task at a time through a fixed chain of handlers sharing one
 * LauncherCache. proceed rejects a new task while mHandlingTask is set; otherwise it records the
 * task and starts the chain. Each step reads from the cache and task rather than from the previous
 * step's result. Success and failure both end in onProceedEnd, which finishes the returned stream,
 * detaches the task's process and frees the slot. preNetTest runs only the bandwidth step against
 * the same cache.
 */
package com.quavino.gaming.core.launcherv2;

import com.quavino.gaming.core.launcherv2.handler.BandwidthHandler;
import com.quavino.gaming.core.launcherv2.handler.CheckQueueGameStatusHandler;
import com.quavino.gaming.core.launcherv2.handler.GetMediaServersHandler;
import com.quavino.gaming.core.launcherv2.handler.InitHandler;
import com.quavino.gaming.core.launcherv2.handler.LatencyHandler;
import com.quavino.gaming.core.launcherv2.handler.QueueHandler;
import com.quavino.gaming.core.launcherv2.handler.ReportNetworkTestsHandler;
import com.quavino.gaming.core.launcherv2.handler.TicketHandler;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.EmptyLaunchHandle;
import com.zy16163.cloudphone.core.LaunchHandle;
import com.zy16163.cloudphone.core.LaunchStream;
import com.zy16163.cloudphone.core.Logger2;

/**
 * 启动流程：初始化、排队状态检查、获取媒体服务器、网络测试、票根与排队
 */
public class Launcher {

    public static final String TAG = "Launcher";
    private static Launcher instance;
    public final LauncherCache mCache = new LauncherCache();
    /**
     * Set by proceed and cleared by onProceedEnd; volatile so that a clear made on one thread is
     * seen by later proceed calls on another.
     */
    public volatile OpenTask mHandlingTask;

    /**
     * Lazy creation under the class lock, re-checking inside so two racing callers share one
     * instance.
     */
    public static Launcher getInstance() {
        Launcher ins = instance;
        if (ins != null) {
            return ins;
        }
        synchronized (Launcher.class) {
            ins = instance;
            if (ins != null) {
                return ins;
            }
            return instance = new Launcher();
        }
    }

    /**
     * The chained input is ignored here and in the other step helpers; the ticket and queue steps
     * also receive the stream handed back to the caller.
     */
    private static Object requestTicket(LaunchStream stream, LauncherCache cache, OpenTask task, Object input) {
        return new TicketHandler(stream).handle(cache, task);
    }

    /**
     * Runs the end callback and forwards the result unchanged.
     */
    private static Object runAndPass(Runnable runnable, Object input) {
        runnable.run();
        return input;
    }

    private static Object requestQueue(LaunchStream stream, LauncherCache cache, OpenTask task, Object input) {
        return new QueueHandler(stream).handle(cache, task);
    }

    private static void runOnEnd(Runnable runnable, Object error) {
        runnable.run();
    }

    private static Object bandwidthStep(LauncherCache cache, OpenTask task, Object input) {
        return new BandwidthHandler().handle(cache, task);
    }

    private static Object latencyStep(LauncherCache cache, OpenTask task, Object input) {
        return new LatencyHandler().handle(cache, task);
    }

    private static Object reportNetworkTests(LauncherCache cache, OpenTask task, Object input) {
        return new ReportNetworkTestsHandler().handle(cache, task);
    }

    private static Object checkQueueGameStatus(LauncherCache cache, OpenTask task, Object input) {
        return new CheckQueueGameStatusHandler().handle(cache, task);
    }

    private static Object fetchMediaServers(LauncherCache cache, OpenTask task, Object input) {
        return new GetMediaServersHandler().handle(cache, task);
    }

    /**
     * The stream is returned at once while the chain keeps running, and it is finished later in
     * onProceedEnd. The onAttach call here pairs with the onDetach in onProceedEnd.
     */
    private LaunchHandle startTask(OpenTask openTask) {
        final LaunchStream stream = new LaunchStream();
        stream.task = openTask;
        Analytics.setGameCode(openTask.getGameCode());

        final Runnable endRunnable = () -> onProceedEnd(stream, openTask);

        final LauncherCache cache = mCache;
        openTask.process.onAttach(openTask);
        // Steps run in this order. A failure at any step skips the remaining ones and goes to the
        // same end callback, so cleanup runs on both the success and the error path.
        new InitHandler().handle(cache, openTask)
                .then(input -> checkQueueGameStatus(cache, openTask, input))
                .then(input -> fetchMediaServers(cache, openTask, input))
                .then(input -> bandwidthStep(cache, openTask, input))
                .then(input -> latencyStep(cache, openTask, input))
                .then(input -> reportNetworkTests(cache, openTask, input))
                .then(input -> requestTicket(stream, cache, openTask, input))
                .then(input -> requestQueue(stream, cache, openTask, input))
                .then(input -> runAndPass(endRunnable, input))
                .onError(input -> runOnEnd(endRunnable, input));

        return stream;
    }

    private void onProceedEnd(LaunchStream stream, OpenTask task) {
        Analytics.track("launcher_end");
        stream.finish();
        task.process.onDetach(task);
        // Cleared only when the ending task is still the recorded one, so a late end cannot free a
        // slot held by a newer task.
        if (task == mHandlingTask) {
            mHandlingTask = null;
        }
        Logger2.log(TAG, "proceed end", task, mHandlingTask);
    }

    private static Object detachTaskAndPass(OpenTask task, Object input) {
        task.process.onDetach(task);
        return input;
    }

    private static void detachTaskQuietly(OpenTask task, Object error) {
        task.process.onDetach(task);
    }

    // 预先进行带宽测试
    public void preNetTest(OpenTask task) {
        new BandwidthHandler().handle(mCache, task)
                .then(input -> detachTaskAndPass(task, input))
                .onError(error -> detachTaskQuietly(task, error));
    }

    // 执行流程
    public LaunchHandle proceed(OpenTask openTask) {
        // A second launch while one is running gets code 9013 and a message, has its process
        // detached and receives an empty handle; the running task is left alone.
        if (mHandlingTask != null) {
            Logger2.log(TAG, "proceed mHandlingTask", mHandlingTask);
            openTask.ret.code = 9013;
            openTask.ret.msg = "开启游戏中，忽略本次请求";
            openTask.process.onDetach(openTask);
            return new EmptyLaunchHandle();
        }

        Logger2.log(TAG, "proceed start", openTask);
        mHandlingTask = openTask;
        return startTask(openTask);
    }

}
