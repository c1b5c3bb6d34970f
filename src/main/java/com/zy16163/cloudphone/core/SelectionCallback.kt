package com.zy16163.cloudphone.core

/** 列表中的选择有变化时回调当前选择。 */
fun interface SelectionCallback<T> {
    fun onSelectionChanged(selection: T?)
}
