/*
 * Channel whose offer falls back to the buffer when direct delivery fails, and keeps retrying
 * until the element is delivered or buffered or the channel is seen as closed.
 */
package com.zy16163.cloudphone.core

/**
 * 直接交付失败时总是尝试将元素放入缓冲区的Channel实现
 */
open class ConflatedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(
    onUndeliveredElement
) {
    /**
     * These four flags are constants: the buffer is always reported full, while the channel is
     * never reported full or empty.
     */
    final override val isBufferAlwaysFull: Boolean get() = true
    final override val isBufferFull: Boolean get() = true
    final override val isFullImpl: Boolean get() = false
    final override val isEmptyImpl: Boolean get() = false

    override fun offerInternal(element: E): Any {
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === ChannelSymbols.OFFER_SUCCESS -> return ChannelSymbols.OFFER_SUCCESS
                result === ChannelSymbols.OFFER_FAILED -> {
                    // try to put the element into the buffer
                    val sendResult = sendBuffered(element)
                    // A null result means the element was buffered, and a Closed result is
                    // returned unchanged; any other result loops back to try direct delivery
                    // again.
                    when {
                        sendResult === null -> return ChannelSymbols.OFFER_SUCCESS
                        sendResult is Closed -> return sendResult
                        else -> {} // retry
                    }
                }

                result is Closed -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }
}
