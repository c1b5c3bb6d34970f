/*
 * Runs the screen's hooks from the lifecycle. onCreate installs the TitleBar and calls
 * setupActionBar, onPostCreate calls onInitView, and onResume calls onFirstResume once, then
 * refresh every time.
 */
package com.zy16163.cloudphone.core

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: puts a [TitleBar] in the action bar (when the theme has one) and
 * gives subclasses a hook to set the bar up.
 */
open class BaseActivity : AppCompatActivity() {
    private var titleBar: TitleBar? = null
    private var firstResumeDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an action bar in the theme, titleBar stays null and setupActionBar is never
        // called.
        supportActionBar?.let { actionBar ->
            val bar = TitleBar(this, actionBar)
            actionBar.setDisplayShowCustomEnabled(true)
            // The bar wraps its width, fills the action bar's height and sits at the end, centred
            // vertically.
            actionBar.setCustomView(
                bar,
                ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.END or Gravity.CENTER_VERTICAL
                )
            )
            // The up arrow shows only when this activity is not the root of its task.
            actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot)
            titleBar = bar
            // Runs after titleBar is set, so getTitleBar() already returns the bar inside the
            // hook.
            setupActionBar(actionBar, bar)
        }
    }

    /**
     * Called from onCreate with the action bar and the title bar's right-side container.
     */
    open fun setupActionBar(actionBar: ActionBar, container: View) {
    }

    /**
     * Called once, after onCreate has finished.
     */
    open fun onInitView() {
    }

    /**
     * Called on the first onResume only.
     */
    open fun onFirstResume() {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after the subclass's onCreate has returned, so its views are in place.
        onInitView()
    }

    override fun onResume() {
        super.onResume()
        // The flag belongs to the instance, so a recreated activity calls onFirstResume again.
        if (!firstResumeDone) {
            firstResumeDone = true
            onFirstResume()
        }
        refresh()
    }

    /** Reloads the screen's data each time it shows; screens with a list override it. */
    open fun refresh() {
    }

    /** The title bar; null when the theme has no action bar. */
    fun getTitleBar(): TitleBar? = titleBar

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves exactly as back does.
        @Suppress("DEPRECATION")
        onBackPressed()
        return true
    }
}
