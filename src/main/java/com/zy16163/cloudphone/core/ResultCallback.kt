package com.zy16163.cloudphone.core

/**
 * A non-null error signals failure; result is still passed in that case.
 */
interface ResultCallback {
    /**
     * 结果回调。
     *
     * @param result 结果数据
     * @param error 出错时的异常
     */
    fun onResult(result: Map<String, ResultValue>, error: Throwable? = null)
}
