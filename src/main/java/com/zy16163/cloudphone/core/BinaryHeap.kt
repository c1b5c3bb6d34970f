/*
 * A binary min-heap over an array in which each node records its owning heap and its current array
 * index, so a node can be removed directly without a search. insert appends the node and sifts it
 * up. removeAt fills the hole with the last element and sifts that element up or down. swap keeps
 * every moved node's index in step with the array. Only peek, remove and poll lock on the heap;
 * insert and removeAt take no lock themselves.
 */
package com.zy16163.cloudphone.core

import java.util.Arrays

class BinaryHeap<T> where T: HeapNode, T : Comparable<T> {
	val first: T?
		get() = elements?.get(0)
	private var elements: Array<T?>? = null

	@Volatile
	private var _size = 0

	var size: Int
		get() = _size
		private set(value) {
			_size = value
		}

	val isEmpty: Boolean
		get() = size == 0

	private fun ensureCapacity(): Array<T?> {
		var el = elements
		if (el == null) {
			// The array is created lazily with room for 4 and doubles when full, for example from
			// 4 to 8 slots when the fifth node is inserted.
			el = arrayOfNulls<HeapNode>(4) as Array<T?>
			elements = el
		} else if(size >= el.size) {
			el = Arrays.copyOf(el, size * 2)
			elements = el
		}
		return el
	}

	private fun siftDown(index: Int) {
		var position = index
		while (true) {
			var swapPosition = position * 2 + 1
			if (swapPosition >= size) return
			val el = elements
			var children: T? = el!![swapPosition]
			val right = swapPosition + 1
			if (right < size) {
				val otherChildren = el[right]
				if (otherChildren!!.compareTo(children!!) < 0) {
					swapPosition = right
					children = otherChildren
				}
			}
			// Equal keys stop the descent, so ties are never swapped.
			if (el[position]!!.compareTo(children!!) <= 0) break
			swap(position, swapPosition)
			position = swapPosition
		}
	}

	private fun siftUp(index: Int) {
		var position = index
		while (position > 0) {
			val el = elements
			val parent = (position - 1) / 2
			val parentNode = el!![parent]
			val node = el[position]
			if (parentNode!!.compareTo(node!!) <= 0) break
			swap(position, parent)
			position = parent
		}
	}

	private fun swap(idx0: Int, idx1: Int) {
		val el = elements
		val elIdx0 = el!![idx1]
		val elIdx1 = el[idx0]
		el[idx0] = elIdx0
		el[idx1] = elIdx1
		// Keeping index current is what lets remove(node) jump straight to removeAt(node.index).
		elIdx0!!.index = idx0
		elIdx1!!.index = idx1
	}

	fun insert(node: T) {
		node.heap = this
		val el = ensureCapacity()
		val position = size++
		el[position] = node
		node.index = position
		siftUp(position)
	}

	fun peek(): T? {
		synchronized(this){
			return first
		}
	}

	fun remove(node: T): Boolean {
		synchronized(this){
			if(node.heap == null)
				return false
			removeAt(node.index)
			return true
		}
	}

	fun removeAt(index: Int): T {
		val el = elements!!
		// Example: removing index 1 from size 5 moves the element at 4 into slot 1. It goes toward
		// the root if it is smaller than the parent at 0, and otherwise sifts down.
		size--
		if (size > index) {
			swap(index, size)
			val pi = (index - 1) / 2
			if (index > 0 && el[index]!!.compareTo(el[pi]!!) < 0) {
				swap(index, pi)
				siftUp(pi)
			} else siftDown(index)
		}
		// The removed node now sits at the old last slot. Clearing its heap reference and setting
		// index to -1 makes a later remove(node) return false.
		val node = el[size]
		node!!.heap = null
		node.index = -1
		el[size] = null
		return node
	}

	fun poll(): T? {
		synchronized(this){
			if(size > 0)
				return removeAt(0)
			else
				return null
		}
	}
}
