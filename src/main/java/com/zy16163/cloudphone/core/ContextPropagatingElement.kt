/*
 * Declares a coroutine thread-context element that can copy itself, either plainly or merged with
 * another context element.
 */
package com.zy16163.cloudphone.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement as ThreadStateElement

interface ContextPropagatingElement<T> : ThreadStateElement<T> {
    fun copyWithContext(overwritingElement: CoroutineContext.Element): CoroutineContext
    fun copy(): ContextPropagatingElement<T>
}
