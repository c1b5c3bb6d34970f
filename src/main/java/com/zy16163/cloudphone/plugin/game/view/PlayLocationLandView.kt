/*
 * Landscape variant of the location-picking panel. It inflates LandPanelBinding and answers each
 * abstract view property with the matching bound view. Then it calls initViews once the binding
 * exists. It answers false from shouldCloseResultOnTap and supplies a real defaultState view.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zy16163.cloudphone.core.LandPanelBinding

@SuppressLint("ViewConstructor")
class PlayLocationLandView(context: Context) : AbstractPlayLocationChildView(context) {
    override fun shouldCloseResultOnTap(): Boolean = false

    override val backButton: ImageView
        get() = binding.backIv

    override val locationDisplay: TextView
        get() = binding.locationDisplay

    override val searchInput: EditText
        get() = binding.searchInput

    override val searchButton: TextView
        get() = binding.searchButton

    override val webViewContainer: FrameLayout
        get() = binding.webviewContainer

    override val clearButton: TextView
        get() = binding.clearButton

    override val resultContainer: ScrollView
        get() = binding.resultContainer

    override val resultList: LinearLayout
        get() = binding.resultList

    override val emptyState: LinearLayout
        get() = binding.emptyState

    override val defaultState: TextView
        get() = binding.defaultState

    override val saveLocationButton: TextView
        get() = binding.saveLocation

    override val locationContainer: LinearLayout
        get() = binding.locationContainer

    /**
     * Declared after the getters but assigned before the init block below, because Kotlin runs
     * property initializers and init blocks in textual order.
     */
    private val binding = LandPanelBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Runs only after binding is set, so every getter that initViews may read resolves to an
        // inflated view.
        initViews()
    }
}
