/*
 * Hosts the location overlay as a FrameLayout. It sets the location background and builds a
 * PlayLocationOverlayController bound to itself. Its attach and detach callbacks drive that
 * controller's register and unregister calls.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zy16163.cloudphone.core.PlayLocationOverlayController
import com.zy16163.cloudphone.core.ResourceIds

@SuppressLint("CustomViewStyleable")
class PlayLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val presenter: PlayLocationOverlayController

    init {
        setBackgroundResource(ResourceIds.locationBackground)
        presenter = PlayLocationOverlayController(context, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.register()
    }

    override fun onDetachedFromWindow() {
        // Unregisters before the superclass detaches, mirroring the attach order where register
        // runs after super.
        presenter.unregister()
        super.onDetachedFromWindow()
    }
}
