package com.zy16163.cloudphone.core

/**
 * 客服消息的未读数变化。
 */
fun interface ServiceListener {
    fun onUnreadCountChanged(count: Int)
}
