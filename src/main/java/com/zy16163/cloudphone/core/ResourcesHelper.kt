/*
 * Sets the font scale of a Resources object: applyDefault pins it to 1, applyCustom copies the
 * system's current scale; init only turns on the enabled flag.
 */
package com.zy16163.cloudphone.core

import android.app.Application
import android.content.res.Resources

/**
 * 界面字号：默认固定字体缩放为 1，不随系统字体大小变化；custom 时跟随系统设置。
 */
object ResourcesHelper {
    @Volatile
    private var enabled = false

    @JvmStatic
    fun init(application: Application) {
        // Nothing shown here sets enabled back to false, and application is not read.
        enabled = true
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun applyDefault(resources: Resources) = applyFontScale(resources, 1f)

    @JvmStatic
    fun applyCustom(resources: Resources) = applyFontScale(resources, Resources.getSystem().configuration.fontScale)

    @Suppress("DEPRECATION")
    private fun applyFontScale(resources: Resources, scale: Float) {
        val config = resources.configuration
        // The configuration is updated only when the scale differs, so calling it again with the
        // same scale costs nothing.
        if (config.fontScale != scale) {
            config.fontScale = scale
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
