/*
 * Declares lookups for the Any type, nullable Any and the built-ins module.
 */
package com.zy16163.cloudphone.core

interface TypeDescriptors : BaseDescriptor {
    fun getAnyType(): Scheduler2
    fun getNullableAnyType(): Scheduler2

    fun getBuiltInsModule(): BuiltInsModule
}
