/*
 * Uses ThreadLocalRandomAdapter on SDK 34 or newer, or when the SDK level can't be read, and
 * otherwise the base class random.
 */
package com.zy16163.cloudphone.core

import kotlin.random.Random

internal open class RandomProvider:BaseRandomProvider(){

    override fun createRandom(): Random = if (isSdkAtLeast(34)) {
        ThreadLocalRandomAdapter()
    } else {
        super.createRandom()
    }

    private fun isSdkAtLeast(requiredVersion: Int): Boolean {
        val sdkInt = SdkVersionHolder.sdkInt
        return sdkInt == null || sdkInt.toInt() >= requiredVersion
    }

    private object SdkVersionHolder {

        /**
         * Read by reflection. A missing class or field, a non-Int value, or a value of zero or
         * less all give null.
         */
        val sdkInt: Int? = runCatching {
            val buildVersionClass = Class.forName("android.os.Build\$VERSION")
            buildVersionClass.getField("SDK_INT").get(null) as? Int ?: return@runCatching null
        }.getOrNull()?.takeIf { value: Int -> value > 0 }
    }
}
