/*
 * Reads screen dimensions through the window manager or display metrics, and sets status bar and
 * full-screen window options on an activity. Methods that accept no context, or a null one, fall
 * back to the application from MainThreadDispatcher, so they also work where no activity is at
 * hand.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat

/**
 * Screen sizes and status bar settings.
 */
object ActivityHelper {

    /** The whole screen in pixels, system bars included. */
    @JvmStatic
    fun getScreenRealSize(): Point {
        val point = Point()
        // getRealSize counts the status and navigation bars. getDisplaySize below reports only the
        // area apps draw in.
        windowManager(MainThreadDispatcher.getApplication()).defaultDisplay.getRealSize(point)
        return point
    }

    /** The screen in pixels as the resources see it (the current orientation). */
    @JvmStatic
    @JvmOverloads
    fun getScreenSize(context: Context? = null): Point {
        val metrics = (context ?: MainThreadDispatcher.getApplication()).resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /** The area of the display apps may draw in, in pixels. */
    @JvmStatic
    fun getDisplaySize(context: Context): Point {
        val point = Point()
        windowManager(context).defaultDisplay.getSize(point)
        return point
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val resources = (context ?: MainThreadDispatcher.getApplication()).resources
        // Looks up the platform's status_bar_height dimen by name. An id of 0 means the resource
        // was not found, and the height is then reported as 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    /** Light status bar: dark icons, for light backgrounds. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        // Passing true gives dark icons; passing false returns to light icons for dark
        // backgrounds.
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
    }

    /** Full screen with the screen kept on, as the play screen needs. */
    @JvmStatic
    fun setUp(activity: Activity) {
        // The window flags hide the status bar and keep the screen on while this window shows. The
        // system UI flags also hide the navigation bar. IMMERSIVE_STICKY lets a swipe reveal the
        // bars briefly before they hide again.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun windowManager(context: Context): WindowManager {
        // Works with any context, application or activity.
        return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
}
