/*
 * Shows a location picker over root when a PlayLocationEvent arrives on the EventBus, choosing a
 * portrait or landscape child view from the activity's current orientation. register starts event
 * delivery and hides root, and unregister removes both child views and stops events. Creating one
 * child view removes the other. An orientation change seen during a layout pass tears both views
 * down and hides the overlay. A saved location is posted as an input event and stored under
 * "play_setting", and the overlay closes 300 ms later.
 */
package com.zy16163.cloudphone.core

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zy16163.cloudphone.plugin.game.view.AbstractPlayLocationChildView
import com.zy16163.cloudphone.plugin.game.view.PlayLocationLandView
import com.zy16163.cloudphone.plugin.game.view.PlayLocationPortView
import java.io.IOException
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Overlay that shows the portrait or landscape location picker inside [root].
 */
class PlayLocationOverlayController(
	private val context: Context,
	val root: FrameLayout
) : View.OnLayoutChangeListener {
	private var portView: AbstractPlayLocationChildView? = null
	private var landView: AbstractPlayLocationChildView? = null
	/**
	 * These are the fallback coordinates used when no location has been saved yet.
	 */
	private val defaultLongitude = 116.404
	private val defaultLatitude = 39.915
	private var isPortrait = true

	init {
		// From construction on, every layout change of root triggers an orientation check.
		root.addOnLayoutChangeListener(this)
	}

	private fun ensureViewForOrientation() {
        // An existing view for the current orientation is reused, and only a missing one is built
        // and added at full size.
        if (isPortrait) {
            removeLandView()
            if (portView == null) {
                portView = PlayLocationPortView(context).also { pv ->
                    pv.setCloseClickListener { onPortViewClosed(this@PlayLocationOverlayController) }
                    root.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        } else {
            removePortView()
            if (landView == null) {
                landView = PlayLocationLandView(context).also { pv ->
                    pv.setCloseClickListener { onLandViewClosed(this@PlayLocationOverlayController) }
                    root.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        }
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Without an activity, no orientation is read and nothing changes.
        val ca = root.getViewActivity() ?: return
        val p = ca.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // The overlay is hidden rather than rebuilt for the new orientation, and the next event
        // builds the matching view.
        if (isPortrait != p) {
            isPortrait = p
            removePortView()
            removeLandView()
            root.visibility = View.GONE
        }
    }

    fun register() {
        EventBus.getDefault().register(this)
        root.visibility = View.GONE
    }

    fun unregister() {
        removePortView()
        removeLandView()
        EventBus.getDefault().unregister(this)
    }

    @Throws(IOException::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayLocation(event: PlayLocationEvent) {
        root.visibility = View.VISIBLE
        root.getViewActivity()?.let {
            val p = it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            // If root has no activity, the last known orientation is kept.
            if (isPortrait != p) {
                isPortrait = p
            }
        }

        ensureViewForOrientation()
        // The portrait view is preferred. Without either view the event stops here, leaving root
        // visible.
        val pv = portView ?: landView ?: return
        // The web view is initialised and the map page loaded before the location is shown.
        pv.initWebView()
        pv.loadMapPage()
        // The stored values are the ones written by onLocationSaved below, so the picker reopens
        // at the last saved point.
        val playSettings = SharedPrefs["play_setting"]
        pv.showLocationWithCallback(
            playSettings.getDouble("last_bd_lng", defaultLongitude),
            playSettings.getDouble("last_bd_lat", defaultLatitude),
            object : LocationCallback {
                override fun onLocationSaved(bdLng: Double, bdLat: Double, lng: Double, lat: Double) {
                    // The US locale forces a '.' decimal point. Example: bdLng 116.4 and bdLat
                    // 39.915 give "13 116.400000 39.915000".
                    val latlng = String.format(Locale.US, "%s %.6f %.6f", 13, bdLng, bdLat)
                    EventBus.getDefault().post(InputEvent2(latlng))
                    // Only the bd pair is stored, and lng and lat are not used here.
                    playSettings.putDouble("last_bd_lng", bdLng)
                    playSettings.putDouble("last_bd_lat", bdLat)
                    ToastUtils.showToastText("已保存定位")
                    postRoot(this@PlayLocationOverlayController)
                }

                fun postRoot(gi: PlayLocationOverlayController) {
                    // After 300 ms both child views are released and root is hidden.
                    MainThreadDispatcher.getMainHandler().postDelayed({
                        gi.removePortView()
                        gi.removeLandView()
                        gi.root.visibility = View.GONE
                    }, 300)
                }
            }
        )
    }

    companion object {
        /**
         * Each close handler removes only its own view before hiding root.
         */
        private fun onPortViewClosed(gi: PlayLocationOverlayController) {
            gi.removePortView()
            gi.root.visibility = View.GONE
        }

        private fun onLandViewClosed(gi: PlayLocationOverlayController) {
            gi.removeLandView()
            gi.root.visibility = View.GONE
        }
    }

    private fun removeLandView() {
        landView?.let {
            // The web view is released before the view leaves root, and the field is cleared so
            // ensureViewForOrientation builds a new one next time.
            it.releaseWebView()
            root.removeView(it)
            landView = null
        }
    }

    private fun removePortView() {
        portView?.let {
            it.releaseWebView()
            root.removeView(it)
            portView = null
        }
    }
}
