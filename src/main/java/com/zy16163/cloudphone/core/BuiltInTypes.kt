/*
 * Lists a module's built-in int, long, byte and short types in that order, as a fresh list on each
 * read.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor as TypeModule
import kotlin.reflect.jvm.internal.impl.types.KotlinType as Payload

val TypeModule.builtInTypes: Collection<Payload>
    get() = listOf(getBuiltIns().intType, getBuiltIns().longType, getBuiltIns().byteType, getBuiltIns().shortType)
