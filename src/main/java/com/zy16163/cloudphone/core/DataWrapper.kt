package com.zy16163.cloudphone.core

/**
 * The type is fixed at construction; only data can be replaced.
 */
data class DataWrapper(private val type: Int, private var data: Any? = null) {
    fun getType(): Int {
        return type
    }

    fun getData(): Any? {
        return data
    }

    fun setData(data: Any?) {
        this.data = data
    }
}
