/*
 * Portrait variant of the location-picking panel, wired like the landscape one but from
 * PortPanelBinding. Each abstract view property returns the matching bound view, and initViews
 * runs after inflation. It answers true from shouldCloseResultOnTap. It uses round-corner
 * containers for the web view and the results, and it has no default-state view.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout
import com.zy16163.cloudphone.commonui.view.RoundCornerFrameLayout
import com.zy16163.cloudphone.core.PortPanelBinding

@SuppressLint("ViewConstructor")
class PlayLocationPortView(context: Context) : AbstractPlayLocationChildView(context) {
    override fun shouldCloseResultOnTap(): Boolean = true

    override val backButton: ImageView
        get() = binding.backIv
    override val locationDisplay: TextView
        get() = binding.locationDisplay
    override val searchInput: EditText
        get() = binding.searchInput
    override val searchButton: TextView
        get() = binding.searchButton
    override val webViewContainer: RoundCornerFrameLayout
        get() = binding.webviewContainer
    override val clearButton: TextView
        get() = binding.clearButton
    override val resultContainer: RoundCornerConstraintLayout
        get() = binding.resultContainer
    override val resultList: LinearLayout
        get() = binding.resultList
    override val emptyState: LinearLayout
        get() = binding.emptyState
    /**
     * Typed Nothing? and always null, so the shared base class gets no default-state view in
     * portrait.
     */
    override val defaultState: Nothing?
        get() = null
    override val saveLocationButton: TextView
        get() = binding.saveLocation
    override val locationContainer: LinearLayout
        get() = binding.locationContainer

    /**
     * Must stay above the init block, because initializers run in textual order and initViews
     * needs the binding.
     */
    private val binding = PortPanelBinding.inflate(LayoutInflater.from(context), this)

    init {
        initViews()
    }
}
