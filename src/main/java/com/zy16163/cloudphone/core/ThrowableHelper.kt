/*
 * Exposes BaseThrowableHelper.addSuppressed as a static method that Java callers can call through
 * @JvmStatic.
 */
package com.zy16163.cloudphone.core

class ThrowableHelper : BaseThrowableHelper() {
    companion object {
        @JvmStatic
        fun addSuppressed(throwable: Throwable, suppressed: Throwable) =
            BaseThrowableHelper.addSuppressed(throwable, suppressed)
    }
}
