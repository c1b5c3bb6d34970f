/*
 * Starts one connection attempt and reports through success or fail.
 */
package com.zy16163.cloudphone.core

/**
 * 用当前服务器地址试连一次：成功时运行 success，失败时调用 fail（返回 true 表示失败已被接手重试）。
 */
interface HostConnection {
    fun start(success: Runnable?, fail: FailCallback?)
}
