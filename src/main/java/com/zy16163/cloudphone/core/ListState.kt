/*
 * DeviceSession over a fixed ItemList that never reports itself active; toString keeps the
 * default.
 */
package com.zy16163.cloudphone.core

class ListState(private val list: ItemList) : DeviceSession {
	override fun getStatus(): ItemList {
		return list;
	}

	override fun isActive(): Boolean {
		return false
	}

	override fun toString(): String {
		return super.toString()
	}
}
