/*
 * Picks a name for a function descriptor: getNameFor returns getDefaultName() for non-special
 * descriptors and null for special ones.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor

interface DescriptorNameProvider {
    fun isSpecial(functionDescriptor: FunctionDescriptor): Boolean
    fun getDefaultName(): String
    fun getNameFor(functionDescriptor: FunctionDescriptor) = if (!isSpecial(functionDescriptor)) getDefaultName() else null
}
