/*
 * ReflectCallable describing a declaration with a void return, no parameters and no receiver; call
 * always throws UnsupportedOperationException.
 */
package com.zy16163.cloudphone.core

import java.lang.reflect.Type

object VoidReturnCallable : ReflectCallable {
    override val returnType: Type
        get() = Void.TYPE

    override val parameterTypes: List<Type>
        get() = emptyList()

    override val receiverType: Void?
        get() = null

    override fun call(args: Array<Any?>): Any? {
        throw UnsupportedOperationException("call/callBy are not supported for this declaration.")
    }
}
