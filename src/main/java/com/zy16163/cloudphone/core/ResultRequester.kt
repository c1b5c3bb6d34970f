package com.zy16163.cloudphone.core

import android.app.Activity
import java.util.concurrent.Executor

/**
 * Declares requesting a LayoutInfo value through a callback, plus a variant that also takes an
 * Activity and an Executor.
 */
interface ResultRequester {
    fun request(callback: ValueListener<LayoutInfo>)
    fun requestOn(activity: Activity,executor: Executor,callback: ValueListener<LayoutInfo>)
}
