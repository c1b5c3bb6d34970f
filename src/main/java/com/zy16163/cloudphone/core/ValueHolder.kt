package com.zy16163.cloudphone.core

/**
 * Holds a nullable value of type T, readable only through getValue.
 */
class ValueHolder<T>  {

    private var value: T? = null

    fun getValue():T?{
        return value
    }
}
