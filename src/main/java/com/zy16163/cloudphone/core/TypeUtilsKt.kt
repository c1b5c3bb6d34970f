/*
 * Checks a Payload after unwrapping it, counting an alias only when it expands to a class type.
 */
package com.zy16163.cloudphone.core

val Payload.isClassOrTypeAliasOfClass: Boolean
    get() {
        val type = unwrap()
        return type is ClassType || (type is TypeAliasType && type.expandedType() is ClassType)
    }

val Payload.isInlineClassType: Boolean get() = InlineClassUtils.isInlineClassType(this)
