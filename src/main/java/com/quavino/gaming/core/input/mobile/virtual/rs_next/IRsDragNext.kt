/*
 * Contract shared by the drag-assist dispatcher and its sub-handlers for config, key events,
 * orientation, focus loss, mode changes and teardown.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.view.KeyEvent
import com.quavino.gaming.hex.GamingConfig

interface IRsDragNext {

    fun config(gamingConfig: GamingConfig?)

    fun destroy()

    fun onConfigurationChanged(newOrientation: Int)

    fun dispatchKeyEvent(event: KeyEvent): Boolean

    fun focusLoss()

    fun mode(mode: Int, byUser: Boolean)
}
