/*
 * Builds a pull-to-refresh header for the SmartRefreshLayout library from a single centred grey
 * TextView. The refresh layout reports each state change to onStateChanged, which swaps the text.
 * setPrimaryColorRes only changes the background behind it.
 */
package com.zy16163.cloudphone.commonui.view.refresh

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.scwang.smart.refresh.layout.api.RefreshHeader as RefreshHeaderApi

/**
 * The app's pull-to-refresh header: one line of text that follows the pull.
 */
class RefreshHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeaderApi {
    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(Color.parseColor("#999999"))
        text = "下拉刷新"
    }

    init {
        // 60dp is converted to pixels for this screen, so at density 3 the row is 180px tall.
        // MATCH_PARENT width lets the text centre across the whole layout.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics).toInt()
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, height))
    }

    fun setPrimaryColorRes(@ColorRes colorRes: Int) {
        // The colour resource is resolved against this view's context before it is applied.
        setBackgroundColor(ContextCompat.getColor(context, colorRes))
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Refreshing and RefreshReleased share one text. Every state not listed, idle and pulling
        // included, falls back to the text set at construction.
        textView.text = when (newState) {
            RefreshState.ReleaseToRefresh -> "释放立即刷新"
            RefreshState.Refreshing, RefreshState.RefreshReleased -> "正在刷新..."
            RefreshState.RefreshFinish -> "刷新完成"
            else -> "下拉刷新"
        }
    }
}
