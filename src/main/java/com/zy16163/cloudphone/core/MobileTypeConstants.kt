/*
 * Maps three server model codes to constants. The extra constants and the six getters are aliases:
 * PRIMARY, typeB, primaryType() and firstType() all give "B", and SECONDARY, typeC,
 * secondaryType() and secondType() all give "C".
 */
package com.zy16163.cloudphone.core

/**
 * 云手机机型（服务端 mobile_type）：标准型 A，另有 B、C 两种高配机型。
 */
object MobileTypeConstants {
    const val TYPE_DEFAULT = "A"
    const val TYPE_PRIMARY = "B"
    const val TYPE_SECONDARY = "C"

    const val PRIMARY = TYPE_PRIMARY
    const val SECONDARY = TYPE_SECONDARY
    const val typeB = TYPE_PRIMARY
    const val typeC = TYPE_SECONDARY

    @JvmStatic fun getDefault() = TYPE_DEFAULT
    @JvmStatic fun defaultValue() = TYPE_DEFAULT
    @JvmStatic fun primaryType() = TYPE_PRIMARY
    @JvmStatic fun firstType() = TYPE_PRIMARY
    @JvmStatic fun secondaryType() = TYPE_SECONDARY
    @JvmStatic fun secondType() = TYPE_SECONDARY
}
