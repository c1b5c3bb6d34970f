/*
 * Source of elements read by suspending receive() or a ChannelIterator.
 */
package com.zy16163.cloudphone.core

import kotlinx.coroutines.channels.ChannelIterator

interface SuspendableIterable<E> {
    /**
     * 取得下一个元素, 可能会挂起等待
     */
    suspend fun receive(): E

    fun iterator(): ChannelIterator<E>
}
