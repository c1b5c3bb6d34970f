/*
 * A single-method callback that a media server lookup calls with its region names.
 */
package com.zy16163.cloudphone.core

/**
 * 媒体服务器查询的结果：可用区域名，查询失败时为空数组。
 */
interface MediaServerCallback {
    fun onResult(out: Array<out String>)
}
