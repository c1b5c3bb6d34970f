/*
 * Picks the application context when one exists, and otherwise the context passed in.
 */
package com.zy16163.cloudphone.core

import android.content.Context

object ContextUtils {
    /** 长期持有的 Context 取应用级的，避免持有界面。 */
    @JvmStatic
    fun resolveContext(context: Context): Context = context.applicationContext ?: context
}
