/*
 * Immutable type-conversion flags with optional fallback bounds; getBoundForVariance picks a bound
 * by variance, and the companion holds shared presets. Unset in and out bounds default to
 * lowerBound, so a preset given only lowerBound returns it for every variance.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.types.Variance

/**
 * 类型转换标志
 */
class TypeFlags(
    val isMarkedNullable: Boolean = true,
    val isRaw: Boolean = true,
    val isNotNull: Boolean = false,
    private val flexible: Boolean = false,
    private val definitelyNotNull: Boolean = false,
    /**
     * 未按型变指定边界时使用的默认边界
     */
    private val lowerBound: TypeFlags? = null,
    val isAllowFlexible: Boolean = true,
    /**
     * IN_VARIANCE 时使用的边界
     */
    private val inVarianceBound: TypeFlags? = lowerBound,
    /**
     * INVARIANT 时使用的边界
     */
    private val outVarianceBound: TypeFlags? = lowerBound,
    val isForceRaw: Boolean = false
) {
    /**
     * 根据型变选择对应的类型边界，没有时返回自身
     */
    fun getBoundForVariance(effectiveVariance: Variance, useFlexible: Boolean): TypeFlags {
        // Bounds are skipped only when useFlexible and isNotNull are both true. For example,
        // INVARIANT_PROJECTION returns itself for (IN_VARIANCE, true) but DEFAULT for
        // (IN_VARIANCE, false).
        if (!useFlexible || !isNotNull) {
            val bound = when (effectiveVariance) {
                Variance.IN_VARIANCE -> inVarianceBound
                Variance.INVARIANT -> outVarianceBound
                else -> lowerBound
            }
            // A preset with no bounds, such as DEFAULT, always returns itself.
            if (bound != null) {
                return bound
            }
        }
        return this
    }

    /**
     * 返回 isRaw 为 true、isForceRaw 为 false 的副本
     */
    fun makeRaw() = TypeFlags(
        isMarkedNullable = isMarkedNullable,
        isRaw = true,
        isNotNull = isNotNull,
        flexible = flexible,
        definitelyNotNull = definitelyNotNull,
        lowerBound = lowerBound,
        isAllowFlexible = isAllowFlexible,
        inVarianceBound = inVarianceBound,
        outVarianceBound = outVarianceBound,
        isForceRaw = false
    )

    /**
     * Presets are built once; makeRaw returns a new object rather than changing one.
     */
    companion object {
        /**
         * 默认标志
         */
        @JvmField
        val DEFAULT = TypeFlags()

        // Same as DEFAULT except isForceRaw, so makeRaw on it yields DEFAULT's values in a new
        // object.
        @JvmField
        val FLEXIBLE = TypeFlags(
            isForceRaw = true
        )

        // isRaw = true is already the default, so RAW carries DEFAULT's values in a separate
        // instance.
        @JvmField
        val RAW = TypeFlags(
            isRaw = true
        )

        // Non-nullable and non-raw; it resolves to DEFAULT for every variance because isNotNull is
        // false.
        @JvmField
        val DEFAULT_WITH_SUPERTYPE = TypeFlags(
            isMarkedNullable = false,
            isRaw = false,
            lowerBound = DEFAULT
        )

        // Like DEFAULT_WITH_SUPERTYPE but forced raw and falling back to FLEXIBLE.
        @JvmField
        val FLEXIBLE_WITH_SUPERTYPE = TypeFlags(
            isMarkedNullable = false,
            isRaw = false,
            lowerBound = FLEXIBLE,
            isForceRaw = true
        )

        @JvmField
        val DEFAULT_NO_RAW = TypeFlags(
            isMarkedNullable = false,
            isRaw = true,
            lowerBound = DEFAULT
        )

        // Keeps DEFAULT's public flags, sets the private flexible flag and falls back to DEFAULT.
        @JvmField
        val NOT_NULL = TypeFlags(
            flexible = true,
            lowerBound = DEFAULT
        )

        @JvmField
        val NOT_NULL_NO_RAW = TypeFlags(
            flexible = true,
            lowerBound = DEFAULT,
            isAllowFlexible = false
        )

        @JvmField
        val INVARIANT_PROJECTION = TypeFlags(
            isMarkedNullable = false,
            isRaw = false,
            isNotNull = true,
            lowerBound = DEFAULT
        )
    }
}
