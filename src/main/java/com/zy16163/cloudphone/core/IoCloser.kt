/*
 * Closes a Closeable in cleanup code without masking an earlier error. A null closeable is a
 * no-op.
 */
package com.zy16163.cloudphone.core

import java.io.Closeable

object IoCloser {

    /**
     * 关闭closeable；若已有异常e，关闭时抛出的异常将作为suppressed附加到e上
     */
    @JvmStatic
    fun closeSuppressed(closeable: Closeable?, e: Throwable?) {
        if (closeable == null) {
            return
        }
        // With no pending error, a close failure propagates. Otherwise it is attached to e as
        // suppressed.
        if (e == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (e2: Throwable) {
                ThrowableHelper.addSuppressed(e, e2)
            }
        }
    }
}
