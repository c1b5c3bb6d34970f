/*
 * Holds three executors sized for computation, file I/O and networking, and runs named background
 * tasks with optional result callbacks. Every job passes through TaskExecutor, which wraps plain
 * runnables in PoolTask and calls its start before the run and its finish after it. PoolTask
 * records the serial current at its creation. clearQueues drops queued compute and I/O work and
 * bumps serial, so callbacks of tasks created earlier are skipped. Callbacks receive a
 * FutureTask's value, or null, either on the worker thread or, for MainCallback, on the main
 * thread.
 */
package com.zy16163.cloudphone.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * 线程池管理类
 */
object ThreadPools {
    private const val TAG = "ThreadPool"

    /**
     * N in the pool sizes below. With 8 processors the compute pool gets 7 threads, and the I/O
     * pool gets 16 core threads and a queue of 64 tasks; only once that queue is full does the
     * executor add threads beyond the core.
     */
    private val coreCount = Runtime.getRuntime().availableProcessors()

    private val computeThreadFactory = ComputeThreadFactory()
    private val ioThreadFactory = IoThreadFactory()
    private val networkThreadFactory = NetworkThreadFactory()
    /**
     * Delivers MainCallback results on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 用于cpu密集计算的线程池
    private val computePool = TaskExecutor(
        max(coreCount - 1, 1), // 核心线程数：N-1，至少为1
        max(coreCount - 1, 1), // 最大线程数，小于N
        60, // 非核心线程的存活时间
        TimeUnit.SECONDS,
        LinkedBlockingQueue(), // 无界队列
        computeThreadFactory
    )

    // 用于读写文件等耗时操作的线程池
    private val ioPool = TaskExecutor(
        coreCount * 2, // 核心线程数：2N
        Int.MAX_VALUE, // 最大线程数，不限
        300, // 非核心线程的存活时间
        TimeUnit.SECONDS,
        ArrayBlockingQueue(coreCount * 8), // 最多缓存的任务数量：8N
        ioThreadFactory
    )

    // 用于网络请求的线程池
    private val networkPool = TaskExecutor(
        0, // 核心线程数：0
        Int.MAX_VALUE, // 最大线程数，不限
        60, // 非核心线程的存活时间
        TimeUnit.SECONDS,
        SynchronousQueue(), // 不缓存任务
        networkThreadFactory
    )

    /**
     * This is a compile-time false, so task and submission errors are logged and swallowed rather
     * than rethrown.
     */
    private const val debug = false

    /**
     * Generation counter read by each PoolTask at construction; finish compares it against the
     * current value to spot tasks created before the last clearQueues.
     */
    @Volatile
    private var serial = 0

    /**
     * Only queued tasks are dropped. Running ones continue, but their callbacks are skipped
     * because their serial no longer matches. The network pool's SynchronousQueue holds no waiting
     * tasks to clear.
     */
    fun clearQueues() {
        try {
            serial++
            computePool.queue.clear()
            ioPool.queue.clear()
        } catch (e: Throwable) {
            Logger2.v("ThreadPool", e)
        }
    }

    // 是否是debug模式，debug模式下任务异常会被抛出
    fun isDebug(): Boolean {
        return debug
    }

    fun getIoPool(): TaskExecutor {
        return ioPool
    }

    /**
     * Uses the runnable's toString as the task name; like executeNamed, it always runs on the I/O
     * pool.
     */
    fun execute2(runnable: Runnable, callback: Callback<Any>? = null) {
        executeNamed(runnable.toString(), runnable, callback)
    }

    fun executeNamed(taskName: String, runnable: Runnable, callback: Callback<Any>? = null) {
        ioPool.execute(PoolTask(taskName, runnable, callback))
    }

    /**
     * 任务完成后的回调
     */
    interface Callback<T> {
        fun onResult(result: T?)
    }

    /**
     * 在主线程中执行的回调
     */
    interface MainCallback<T> : Callback<T>

    /**
     * The three factories differ only in the thread name prefix; each atomic counter numbers its
     * pool's threads from 1.
     */
    private class IoThreadFactory : ThreadFactory {
        private val counter = AtomicInteger()

        override fun newThread(r: Runnable): Thread {
            val count = counter.addAndGet(1)
            return Thread(r, "NCG-Pool-IO-Thread#$count")
        }
    }

    private class ComputeThreadFactory : ThreadFactory {
        private val counter = AtomicInteger()
        override fun newThread(r: Runnable): Thread {
            val count = counter.addAndGet(1)
            return Thread(r, "NCG-Pool-Compute-Thread#$count")
        }
    }

    private class NetworkThreadFactory : ThreadFactory {
        private val counter = AtomicInteger()

        override fun newThread(r: Runnable): Thread {
            val count = counter.addAndGet(1)
            return Thread(r, "NCG-Pool-Network-Thread#$count")
        }
    }

    /**
     * submit and invokeAll of the base executor also route through execute, which wraps their
     * FutureTask in a PoolTask; that is how finish can read a result.
     */
    class TaskExecutor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit?,
        workQueue: BlockingQueue<Runnable>?,
        threadFactory: ThreadFactory?
    ) :
        ThreadPoolExecutor(
            corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            unit!!,
            workQueue,
            threadFactory!!
        ) {
        override fun beforeExecute(t: Thread, r: Runnable) {
            super.beforeExecute(t, r)
            if (r is PoolTask) {
                r.start()
            }
        }

        /**
         * Because PoolTask.run catches the block's exceptions, t is non-null only when reportError
         * rethrows in debug mode.
         */
        override fun afterExecute(r: Runnable?, t: Throwable?) {
            super.afterExecute(r, t)
            if (r is PoolTask) {
                r.finish(t)
            }
        }

        /**
         * Rejections and other submission failures are logged and, outside debug mode, swallowed,
         * so the caller is not told the task never ran.
         */
        override fun execute(command: Runnable?) {
            try {
                if (command is PoolTask) {
                    super.execute(command)
                } else {
                    super.execute(PoolTask(command.toString(), command, null))
                }
            } catch (t: Throwable) {
                Logger2.v(TAG, t)
                if (isDebug()) {
                    throw t
                }
            }
        }
    }

    /**
     * Runnable wrapper that carries a name, an optional callback and the serial current when it
     * was built, which is the value finish checks.
     */
    private class PoolTask(
        private val mName: String?,
        private val mBlock: Runnable?,
        private val mCallback: Callback<Any>?,
        private val serial: Int = ThreadPools.serial
    ) :
        Runnable {
        private var startTime: Long = 0

        override fun run() {
            try {
                mBlock?.run()
            } catch (e: Throwable) {
                reportError(e)
            }
        }

        /**
         * Called from beforeExecute; its timestamp gives the cost logged in finish.
         */
        fun start() {
            Logger2.logDebug(TAG, "run task $mName, $mCallback")
            startTime = System.currentTimeMillis()
        }

        // debug模式下重新抛出异常
        private fun reportError(error: Throwable?) {
            if (error == null) {
                return
            }
            Logger2.logError(TAG, "$mName, $error")
            if (isDebug()) {
                throw error
            }
        }

        fun finish(error: Throwable?) {
            reportError(error)

            Logger2.logDebug(TAG, "run task cost ${System.currentTimeMillis() - startTime}ms,$mName, $mCallback ")
            if (mCallback != null) {
                if (serial == ThreadPools.serial) {
                    // Only a FutureTask block yields a value. It has already run on this thread,
                    // so get returns without waiting, and a task that threw reaches the callback
                    // as null after being logged.
                    val result: Any? = if (mBlock is FutureTask<*>) {
                        try {
                            mBlock.get()
                        } catch (e: Throwable) {
                            reportError(e)
                            null
                        }
                    } else {
                        null
                    }
                    // MainCallback results are posted to the main looper; other callbacks run on
                    // the worker thread.
                    if (mCallback is MainCallback<*>) {
                        mainHandler.post { mCallback.onResult(result) }
                    } else {
                        mCallback.onResult(result)
                    }
                } else {
                    Logger2.logWarn(TAG, "$mName, serial $serial, poolSerial ${ThreadPools.serial}")
                }
            }
        }

        /**
         * Equality and hash follow the wrapped block, so a PoolTask compares equal to the block it
         * wraps, and a task with no block equals only null.
         */
        override fun equals(other: Any?): Boolean {
            return if (mBlock == null) {
                other == null
            } else {
                mBlock == other
            }
        }

        override fun hashCode(): Int {
            return mBlock?.hashCode() ?: 0
        }

        override fun toString(): String {
            return mName ?: ""
        }
    }
}
