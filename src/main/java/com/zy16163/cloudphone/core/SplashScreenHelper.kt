package com.zy16163.cloudphone.core

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the system splash screen up while a condition holds: the activity's content is not drawn
 * until the condition turns false.
 */
class SplashScreenHelper private constructor() {

    fun install(activity: Activity): Splash = Splash(activity)

    class Splash(private val activity: Activity) {
        fun setKeepVisibleCondition(condition: () -> Boolean) {
            val content = activity.window.decorView
            content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (condition()) return false
                    content.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })
        }
    }

    companion object {
        @JvmStatic
        val instance = SplashScreenHelper()
    }
}
