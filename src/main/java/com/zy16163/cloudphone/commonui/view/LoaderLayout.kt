/*
 * Each state view is a full-size child that is added hidden; setting another view of the same kind
 * removes the previous one. Each show call makes exactly the chosen view visible and the others
 * gone. StateView builds a centred view from a layout, or from text with an optional spinner.
 * ErrorView passes taps to its own listener, or else to the parent's retry callback. Setters
 * return this for chaining.
 */
package com.zy16163.cloudphone.commonui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows one of a loading, an empty or an error view over the content; showContent hides them all.
 * The layout itself stays visible and lets touches through while no state view shows.
 */
class LoaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    /**
     * Kept on the layout, so it works with any error view that falls back to retry().
     */
    private var retryCallback: (() -> Unit)? = null

    fun setLoadingView(view: View): LoaderLayout {
        loadingView = replaceStateView(loadingView, view)
        return this
    }

    fun setEmptyView(view: View): LoaderLayout {
        emptyView = replaceStateView(emptyView, view)
        return this
    }

    fun setErrorView(view: View): LoaderLayout {
        errorView = replaceStateView(errorView, view)
        return this
    }

    /**
     * Called when the error view is tapped, unless the error view has its own retry listener.
     */
    fun setRetryCallback(callback: () -> Unit): LoaderLayout {
        retryCallback = callback
        return this
    }

    fun showLoading() = showOnly(loadingView)

    fun showEmpty() = showOnly(emptyView)

    fun showError() = showOnly(errorView)

    fun showContent() = showOnly(null)

    /**
     * Private, yet ErrorView reaches it as a nested class; with no callback set, a tap does
     * nothing.
     */
    private fun retry() {
        retryCallback?.invoke()
    }

    /**
     * Detaching first lets a view already held by a FrameLayout be added here, including this
     * layout when the same view is set again.
     */
    private fun replaceStateView(old: View?, view: View): View {
        if (old != null) removeView(old)
        (view.parent as? FrameLayout)?.removeView(view)
        // Hidden even if its state is the current one, so it appears only at the next show call.
        view.visibility = View.GONE
        // Added last, so it draws above any children declared in the layout XML.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return view
    }

    private fun showOnly(target: View?) {
        // Matched by identity; a null target hides all three. A null target comes from
        // showContent, or from a show call whose view was never set.
        for (v in listOf(loadingView, emptyView, errorView)) {
            v?.visibility = if (v === target) View.VISIBLE else View.GONE
        }
    }

    /**
     * A centred state view: the given layout, or, with layoutId 0, the default look of [text] under
     * an optional progress spinner.
     */
    open class StateView(context: Context?, layoutId: Int, text: String, progress: Boolean) : FrameLayout(context!!) {
        private var descView: TextView? = null

        init {
            val context = getContext()
            // A custom layout ignores text and progress and leaves descView null, so setDescText
            // then does nothing.
            if (layoutId != 0) {
                LayoutInflater.from(context).inflate(layoutId, this, true)
            } else {
                val column = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                if (progress) {
                    column.addView(ProgressBar(context))
                }
                descView = TextView(context).apply {
                    this.text = text
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setTextColor(Color.parseColor("#999999"))
                }
                column.addView(descView)
                addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
        }

        fun setDescText(text: CharSequence?) {
            descView?.text = text
        }
    }

    /**
     * Only the loading view passes progress as true, so only its default look has a spinner.
     */
    class LoadingView @JvmOverloads constructor(context: Context?, layoutId: Int = 0) :
        StateView(context, layoutId, "加载中...", true)

    class EmptyView @JvmOverloads constructor(context: Context?, layoutId: Int = 0) :
        StateView(context, layoutId, "暂无数据", false)

    /**
     * Tapping it calls its retry listener, or else the retry callback of the LoaderLayout holding
     * it.
     */
    class ErrorView @JvmOverloads constructor(context: Context?, layoutId: Int = 0) :
        StateView(context, layoutId, "加载失败，点击重试", false) {
        private var retryListener: ((View) -> Unit)? = null

        init {
            setOnClickListener { v ->
                val listener = retryListener
                // The fallback needs a LoaderLayout as the direct parent; placed elsewhere without
                // its own listener, a tap does nothing.
                if (listener != null) listener(v) else (parent as? LoaderLayout)?.retry()
            }
        }

        fun setRetryListener(listener: (View) -> Unit) {
            retryListener = listener
        }
    }
}
