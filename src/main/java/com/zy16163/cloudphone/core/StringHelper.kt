/*
 * isSame(null, "") and isSame(null, null) are true; isSame("a", null) is false.
 */
package com.zy16163.cloudphone.core

/** Text comparisons that treat null and "" as the same. */
object StringHelper {
    @JvmStatic
    fun isSame(a: String?, b: String?): Boolean = (a ?: "") == (b ?: "")
}
