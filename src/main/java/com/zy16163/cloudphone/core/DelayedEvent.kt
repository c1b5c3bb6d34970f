package com.zy16163.cloudphone.core

/**
 * fcount 启动前排队的事件；timestamp 为调用 logEvent 的时刻，补记时沿用它。
 */
class DelayedEvent(
    val name: String,
    val params: Map<String, Any>?,
    val timestamp: Long = System.currentTimeMillis(),
)
