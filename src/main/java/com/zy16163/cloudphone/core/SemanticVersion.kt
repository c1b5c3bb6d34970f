/*
 * Packs three 0..255 components into one Int, which drives equality, hashing and ordering, and
 * prints them as major.minor.patch.
 */
package com.zy16163.cloudphone.core

/**
 * 由主版本号、次版本号和修订号组成的版本, 每个分量的取值范围为 0..255
 *
 * 定义一个版本号:
 * ```
 * val version = SemanticVersion(major, minor)
 * //或者
 * val version2 = SemanticVersion(major, minor, patch)
 * ```
 * 通过等价比较确认版本:
 * ```
 * SemanticVersion(0, 1, 0) == SemanticVersion(0, 1)
 * // return true
 * SemanticVersion(0, 1, 0) === SemanticVersion(0, 1)
 * // return false
 * ```
 *
 * 通过比较操作符进行版本顺序比较:
 * ```
 * SemanticVersion(1, 3) > SemanticVersion(1, 2)
 * SemanticVersion(1, 3) < SemanticVersion(1, 3, 255)
 * ```
 *
 * 或者将其转化为字符串 "major.minor.patch":
 * ```
 * println(version)
 * ```
 */
class SemanticVersion(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<SemanticVersion> {
    constructor(major: Int, minor: Int) : this(major, minor, 0)

    companion object {
        @JvmField
        val DEFAULT = SemanticVersionFactory.defaultVersion()
    }

    /**
     * Computed during construction, so out-of-range components fail with IllegalArgumentException
     * as the object is built; e.g. 1.2.3 packs to 0x010203 = 66051.
     */
    private val packed = pack(major, minor, patch)

    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        return major shl 16 or (minor shl 8) or patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SemanticVersion) return false

        return packed == other.packed
    }

    override fun compareTo(other: SemanticVersion): Int {
        // Packed values lie in 0..16777215, so the difference cannot overflow. Its sign orders by
        // major, then minor, then patch: 1.3.0 minus 1.2.255 is 66304 - 66303 = 1.
        return packed - other.packed
    }

    override fun hashCode(): Int {
        return packed
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
