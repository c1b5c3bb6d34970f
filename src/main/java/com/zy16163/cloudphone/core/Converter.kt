package com.zy16163.cloudphone.core

interface Converter {
    fun convert(payload: Payload): Payload?

    val isEmpty: Boolean
}
