/*
 * Holds named argument values as one or several entries, and map rewrites each value while keeping
 * the names and the single-or-multi shape.
 */
package com.zy16163.cloudphone.core

sealed class ArgumentValue<Type : ValueType> {
    abstract val entries: List<Pair<Name, Type>>
    inline fun <Other : ValueType> map(transform: (Type) -> Other): ArgumentValue<Other> = when (this) {
        is SingleArgumentValue -> SingleArgumentValue(name, transform(value))
        is MultiArgumentValue -> MultiArgumentValue(entries.map { it.first to transform(it.second) })
    }
}
