/*
 * Shows a place-picker panel built on a JavaScript-bridged WebView that loads a local map page,
 * lets the user search places or tap the map, and reports the chosen point through a
 * LocationCallback. Subclasses supply the views; the host calls initWebView first, then initViews,
 * loadMapPage and showLocationWithCallback, because the web-backed methods return early while
 * webView is still null. Searches go out as "map.search" bridge calls, and their JSON replies
 * become clickable result rows. Picking a row or tapping the map runs showLocation. That method
 * stores both the raw and the converted coordinates that the save button hands to the callback.
 */
package com.zy16163.cloudphone.plugin.game.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zy16163.cloudphone.commonui.view.webview.BridgeWebView
import com.zy16163.cloudphone.commonui.view.webview.CompatWebView
import com.zy16163.cloudphone.commonui.view.webview.CompatWebViewClient
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ClickCallback
import com.zy16163.cloudphone.core.CoordinateConverter
import com.google.gson.Gson as JsonHelper
import com.zy16163.cloudphone.core.JsonUtil
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.LatLng
import com.zy16163.cloudphone.core.LocationCallback
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MapLocationItemBinding
import com.zy16163.cloudphone.core.Messages
import com.zy16163.cloudphone.core.SearchResponse
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.WebViewConfigurator
import com.zy16163.cloudphone.core.setOnClickFastListener

import java.io.IOException

import org.json.JSONObject

abstract class AbstractPlayLocationChildView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val logTag = "PlayLocation"

    protected abstract val backButton: View
    protected abstract val clearButton: View
    protected abstract val defaultState: View?
    protected abstract val emptyState: View
    protected abstract val locationContainer: ViewGroup
    protected abstract val locationDisplay: TextView
    protected abstract val resultContainer: ViewGroup
    protected abstract val resultList: ViewGroup
    protected abstract val saveLocationButton: View
    protected abstract val searchButton: View
    protected abstract val searchInput: EditText
    protected abstract val webViewContainer: ViewGroup

    /**
     * When true, initViews makes a tap on the result container close the results and bring back
     * the default state.
     */
    protected abstract fun shouldCloseResultOnTap(): Boolean

    private var closeClickListener: ClickCallback? = null

    fun setCloseClickListener(clickListener: ClickCallback) {
        closeClickListener = clickListener
    }

    /**
     * Stays null until initWebView runs, and every bridge-using method checks it first.
     */
    private var webView: BridgeWebView? = null
    private var callback: LocationCallback? = null
    /**
     * The raw and converted pairs are set together in showLocation, so save sees either all four
     * or, before any pick, none.
     */
    private var longitude: Double? = null
    private var latitude: Double? = null
    private var convertedLongitude: Double? = null
    private var convertedLatitude: Double? = null

    /**
     * A null city is sent as JSON null, since both search entry points pass null with the typed
     * keyword.
     */
    private fun searchPlaces(city: String?, keyword: String?) {
        val wv = webView ?: return
        // The list is cleared both here and again in the reply handler, so a slow earlier reply
        // cannot leave its rows mixed with a newer search.
        resultList.removeAllViews()
        defaultState?.visibility = View.GONE

        wv.callHandler("map.search", JsonUtil.toJson(mapOf(
            "city" to city,
            "keyword" to keyword))) { result ->
            if (result == null) return@callHandler
            resultContainer.visibility = View.VISIBLE
            resultList.removeAllViews()
            // A reply with no "code" field reads as -1 and lands in the else branch, showing the
            // empty state.
            val code = JSONObject(result).optInt("code", -1)
            when (code) {
                0 -> {
                    searchButton.visibility = View.GONE
                    clearButton.visibility = View.VISIBLE
                    emptyState.visibility = View.GONE
                    // 解析搜索结果
                    val resp = JsonHelper().fromJson(result, SearchResponse::class.java)
                    resp.results?.forEach { item ->
                        val rowBinding = MapLocationItemBinding.inflate(LayoutInflater.from(context), resultList, false)
                        rowBinding.address.text = item.address
                        rowBinding.name.text = item.name
                        // Each row captures its own item. A result without a location does nothing
                        // when tapped, and a tapped row both updates the panel and asks the page
                        // to place a marker.
                        rowBinding.root.setOnClickFastListener {
                            val latlng = item.location ?: return@setOnClickFastListener
                            showLocation(latlng.lng, latlng.lat)
                            searchInput.setText(item.name)
                            wv.send("map.marker", JsonUtil.toJson(item))
                            resultContainer.visibility = View.GONE
                        }
                        resultList.addView(rowBinding.root)
                    }
                }
                // Code 999 only shows an error toast and leaves the result views as they were.
                999 -> ToastUtils.showToast(Messages.locationError)
                else -> {
                    searchButton.visibility = View.GONE
                    clearButton.visibility = View.VISIBLE
                    emptyState.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The raw pair is kept for the callback, and the pair produced by CoordinateConverter is kept
     * separately. The display shows the second formatted string before the first, joined by a
     * full-width comma.
     */
    private fun showLocation(longitude: Double, latitude: Double) {
        this.longitude = longitude
        this.latitude = latitude
        val points = CoordinateConverter.transform(longitude, latitude)
        val gcj02 = CoordinateConverter.convert(points[0], points[1])
        val lntlat = CoordinateConverter.toDisplayStrings(gcj02[0], gcj02[1])

        locationContainer.visibility = View.VISIBLE
        locationDisplay.text = "${lntlat[1]}，${lntlat[0]}"
        this.convertedLongitude = gcj02[0]
        this.convertedLatitude = gcj02[1]
    }

    /**
     * The callback is stored even if webView is null, but no location is set then, so save would
     * only show the error toast.
     */
    fun showLocationWithCallback(longitude: Double, latitude: Double, callback: LocationCallback) {
        this.callback = callback
        val wv = webView ?: return
        showLocation(longitude, latitude)
        // Map taps from the page arrive as LatLng JSON. Unparseable data is dropped, and the panel
        // updates without touching the search state.
        wv.registerHandler("map.clickLocation") { data, _ ->
            val latlng = JsonUtil.fromJson(data, LatLng::class.java) ?: return@registerHandler
            showLocation(latlng.lng, latlng.lat)
        }
        wv.send("map.init", JsonUtil.toJson(mapOf(
                "lng" to longitude,
                "lat" to latitude)))
    }

    /**
     * Wires all listeners and should run once, since a second call would stack another TextWatcher
     * on searchInput.
     */
    fun initViews() {
        backButton.setOnClickFastListener {
            closeClickListener?.call()
        }

        clearButton.setOnClickFastListener {
            clearButton.visibility = View.GONE
            searchInput.setText(null)
            emptyState.visibility = View.GONE
            this.defaultState?.visibility = View.VISIBLE
            resultContainer.visibility = View.GONE
        }

        searchButton.setOnClickFastListener {
            val name = searchInput.text.toString()
            // Empty input never triggers a search, so the page is not asked to search for a blank
            // keyword.
            if (name.isNotEmpty()) {
                searchInput.clearFocus()
                searchPlaces(null, name)
            }
        }

        searchInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) KeyboardUtils.showSoftInput2(searchInput) else KeyboardUtils.hideSoftInput(searchInput)
        }
        // Enter is consumed even when the text is empty, so the key never reaches the EditText's
        // default handling.
        searchInput.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER){
                val name = searchInput.text.toString()
                if (name.isNotEmpty()) {
                    searchInput.clearFocus()
                    searchPlaces(null, name)
                }
                true
            } else {
                false
            }
        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only react to edits while the input has focus.
                if (!searchInput.isFocused) return
                clearButton.visibility = View.GONE
                searchButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        if (shouldCloseResultOnTap()) {
            resultContainer.setOnClickFastListener {
                clearButton.visibility = View.GONE
                searchButton.visibility = View.VISIBLE
                emptyState.visibility = View.GONE
                defaultState?.visibility = View.VISIBLE
                resultContainer.visibility = View.GONE
            }
        }

        saveLocationButton.setOnClickFastListener {
            // The fields are copied to locals so the null check can smart-cast the mutable
            // properties.
            val longitude = longitude
            val latitude = latitude
            val convertedLongitude = convertedLongitude
            val convertedLatitude = convertedLatitude
            if (longitude == null || latitude == null || convertedLongitude == null || convertedLatitude == null) {
                ToastUtils.showToast(Messages.locationError)
                return@setOnClickFastListener
            }
            // Nothing is reported if showLocationWithCallback never supplied a callback.
            callback?.onLocationSaved(
                longitude,
                latitude,
                convertedLongitude,
                convertedLatitude
            )
        }
    }

    /**
     * 初始化 WebView
     */
    fun initWebView() {
        val container = webViewContainer
        // BridgeWebView is created in code rather than inflated, so it can be detached and
        // destroyed independently in releaseWebView.
        webView = BridgeWebView(context).apply {
            WebViewConfigurator.configure(this, MainThreadDispatcher.getAppComponent().webViewConfig())
            webChromeClient = ConsoleLogChromeClient(this)
            webViewClient = AllowAllWebViewClient()
        }
        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * 加载地图页面
     */
    @Throws(IOException::class)
    fun loadMapPage() {
        val wv = webView ?: return
        // 以百度地图域名作为 baseUrl 加载本地页面
        val html = MainThreadDispatcher.getApplication().assets.open("baidu.html").bufferedReader().use { it.readText() }
        // Loading the asset HTML under this base URL gives the page that origin for its scripts
        // and requests, while the content still comes from the app bundle.
        wv.loadDataWithBaseURL("https://api.map.baidu.com", html, "text/html", "UTF-8", null)
    }

    fun releaseWebView() {
        // The view is detached from its parent before destroy, and JavaScript is turned off first,
        // so no bridge callbacks run during teardown.
        webView?.run {
            (parent as ViewGroup?)?.removeView(this)
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            removeAllViews()
            destroy()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, once per gesture. The event is still passed on, so the
        // touched child receives it after the input loses focus.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = searchInput
            if (isTouchOutsideInput(v, ev)) {
                v.clearFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns false for null or non-EditText views. The bounds test uses strict comparisons, so a
     * touch exactly on an edge counts as outside.
     */
    private fun isTouchOutsideInput(v: View?, ev: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
        }
        return false
    }

    private class AllowAllWebViewClient : CompatWebViewClient() {
        override fun onPageFinished(view: CompatWebView, url: String) {
            super.onPageFinished(view, url)
        }

        /**
         * Returning true for every request, by WebViewClient convention, stops the WebView from
         * loading link navigations itself, so the map page stays in place.
         */
        override fun shouldOverrideUrlLoading(view: CompatWebView, request: WebResourceRequest): Boolean = true

        override fun shouldOverrideUrlLoading(view: CompatWebView, url: String): Boolean = true
    }

    private inner class ConsoleLogChromeClient(webView: BridgeWebView) : BridgeWebView.BridgeChromeClient(webView) {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Forwards page console output to the app log under the shared tag, then defers to the
            // bridge client's handling.
            Logger2.log(logTag, consoleMessage?.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
