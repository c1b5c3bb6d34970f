/*
 * Tracks whether the fragment is really on screen by merging resume, pause, stop and hidden-state
 * callbacks into one visible flag. Each of these hooks goes through dispatchVisibleChange, which
 * drops repeated calls, so subclasses get onVisible and onInvisible in strict alternation. The
 * first show after creation or after the view is torn down is flagged as the first one.
 */
package com.zy16163.cloudphone.plugin.export

import android.view.View
import androidx.fragment.app.Fragment
import com.zy16163.cloudphone.core.Logger2

open class BaseFragment : Fragment() {

    /**
     * Cache of views by Int key for subclasses. Nothing here adds to it, and clearViews empties it
     * when the view is destroyed.
     */
    val views = mutableMapOf<Int, View>()
    private val TAG = "BaseFragment"

    private var visible = false

    /**
     * Stays true until the next onVisible call. It is reset when the fragment or its view is
     * destroyed, so the following show passes first = true.
     */
    private var pendingFirstNotify = true

    private fun dispatchVisibleChange(live: Boolean) {
        Logger2.log(TAG, "try notify visible change now = $live, last = $visible, fragment = $this")
        if (visible != live) {
            // A show request still ends up invisible while the fragment is hidden; for example,
            // onResume on a hidden fragment leaves visible false and calls neither hook.
            val newVisible = live && !isHidden
            if (newVisible != visible) {
                visible = newVisible
                val first = visible && pendingFirstNotify
                if (first) {
                    pendingFirstNotify = false
                }
                Logger2.log(TAG, "do notify visible change to = $newVisible, fragment = $this")
                if (visible) {
                    onVisible(first)
                } else {
                    onInvisible()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingFirstNotify = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pendingFirstNotify = true
        clearViews()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger2.log(TAG, "on hidden changed, hidden = $hidden, fragment = $this")
        dispatchVisibleChange(!hidden)
    }

    /**
     * Called when the fragment becomes visible; [first] is true for the first time
     * after creation or after its view was destroyed.
     */
    open fun onVisible(first: Boolean) {

    }

    /**
     * Called when the fragment becomes invisible.
     */
    open fun onInvisible() {

    }

    override fun onPause() {
        super.onPause()
        Logger2.log(TAG, "on pause, fragment = $this")
        dispatchVisibleChange(false)
    }

    override fun onResume() {
        super.onResume()
        Logger2.log(TAG, "on resume, fragment = $this")
        dispatchVisibleChange(true)
    }

    override fun onStop() {
        super.onStop()
        Logger2.log(TAG, "on stop, fragment = $this")
        dispatchVisibleChange(false)
    }

    open fun clearViews() {
        views.clear()
    }

    fun isVisibleToUser(): Boolean {
        return visible
    }
}
