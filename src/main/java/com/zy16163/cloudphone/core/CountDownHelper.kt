/*
 * Counts down whole seconds by reposting one Runnable on the view's handler. start reports the
 * full count at once, and each later tick lowers it by one until onFinish.
 */
package com.zy16163.cloudphone.core

import android.view.View

/**
 * 按秒倒计时（如验证码重发按钮），在 [view] 所在的主线程上每隔 tickInterval 毫秒回调剩余秒数，到 0 时回调结束。
 */
class CountDownHelper(private val view: View) {

    interface Callback {
        fun onTick(seconds: Int)
        fun onFinish()
    }

    /** 倒计时总秒数。 */
    var duration: Int = 60

    private var tickInterval = 1000L
    private var remaining = 0
    private var callback: Callback? = null

    private val ticker = object : Runnable {
        override fun run() {
            // For example, with duration 3, start reports 3, the next ticks report 2 and 1, and
            // the third tick calls onFinish instead, about three intervals after start. A duration
            // of 0 reports 0, then finishes on the first tick.
            remaining--
            if (remaining <= 0) {
                callback?.onFinish()
            } else {
                callback?.onTick(remaining)
                view.postDelayed(this, tickInterval)
            }
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setTickInterval(interval: Long) {
        tickInterval = interval
    }

    /** 从 [seconds] 秒开始倒计时。 */
    fun start(seconds: Int) {
        duration = seconds
        start(tickInterval)
    }

    /** 从 [duration] 秒开始，每 [interval] 毫秒走一次。 */
    fun start(interval: Long) {
        // Any pending tick is cleared first, so a restart never runs two chains at once.
        cancel()
        tickInterval = interval
        remaining = duration
        callback?.onTick(remaining)
        view.postDelayed(ticker, tickInterval)
    }

    fun cancel() {
        // This stops further ticks without calling onFinish.
        view.removeCallbacks(ticker)
    }
}
