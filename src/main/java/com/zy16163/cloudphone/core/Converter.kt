/*
 * Declares a type-to-type conversion that may yield null, plus an emptiness flag.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.types.KotlinType as Payload

interface Converter {
    fun convert(payload: Payload): Payload?

    val isEmpty: Boolean
}
