package com.zy16163.cloudphone.core

import org.json.JSONObject

/**
 * fcount 的一条事件：eventParams 为参数的 JSON 文本，timestamp 为空时按保存时间计。
 */
data class EventData(
    val uniqueId: String,
    val appKey: String,
    val eventName: String,
    val eventParams: String,
    val timestamp: Long?,
) {
    /** 上报时的事件 JSON（保存时已把公共字段并入 eventParams）。 */
    fun toJson(): JSONObject = JSONObject(eventParams)
}
