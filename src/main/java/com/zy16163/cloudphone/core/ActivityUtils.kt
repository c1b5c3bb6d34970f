/*
 * Walks a context's ContextWrapper chain to reach its activity, and uses that to close the screen
 * holding a view.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * Finds the activity behind a context or a view.
 */
object ActivityUtils {

    /** Unwraps context wrappers until an activity is found; null when there is none. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) return c
            // The walk ends at a context that is no wrapper, such as a base context, and then
            // returns null.
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    @JvmStatic
    fun getActivity(view: View?): Activity? = getActivity(view?.context)

    /**
     * A page that failed to load can't be shown: its activity is closed.
     */
    @JvmStatic
    fun handleWebError(view: View?) {
        // Nothing happens when the view or its activity is missing.
        getActivity(view)?.finish()
    }
}
