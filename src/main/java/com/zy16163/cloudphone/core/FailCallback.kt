/*
 * Single-method callback that reports why a connection attempt failed.
 */
package com.zy16163.cloudphone.core

/**
 * 连接失败：code 为失败原因；返回 true 表示已安排重试。
 */
interface FailCallback {
    fun onFail(code: Int): Boolean
}
