/*
 * Growable circular FIFO queue over an array whose size stays a power of two, so indices wrap with
 * a bit mask.
 */
package com.zy16163.cloudphone.core

open class ArrayQueue<T : Any> {

    private var elements: Array<Any?> = arrayOfNulls<Any?>(16) // 默认大小，后续动态扩展
    private var head = 0
    private var tail = 0

    // 扩展数组大小
    private fun grow() {
        val oldSize = elements.size
        val newSize = oldSize shl 1
        val newElements = arrayOfNulls<Any?>(newSize)

        // 将旧数组复制到新数组中，头部元素移到新数组开头
        System.arraycopy(elements, head, newElements, 0, oldSize - head)
        // With the copy above this unrolls the ring: for size 16 and head 5, slots 5 to 15 land at
        // 0 to 10 and slots 0 to 4 at 11 to 15, so tail becomes 16.
        System.arraycopy(elements, 0, newElements, oldSize - head, head)

        elements = newElements
        head = 0
        tail = oldSize
    }

    // 添加元素到队尾
    fun addLast(element: T) {
        elements[tail] = element
        tail = (tail + 1) and (elements.size - 1)
        // Growing at once keeps head == tail meaning only empty.
        if (tail == head) {
            grow() // 如果尾部追上头部，则需要扩展数组
        }
    }

    // 从队列中取出头部元素
    fun removeFirst(): T? {
        if (head == tail) return null // 队列为空
        val element = elements[head]
        elements[head] = null
        head = (head + 1) and (elements.size - 1)
        return element as T
    }

    // 检查队列是否为空
    fun isEmpty(): Boolean = head == tail
}
