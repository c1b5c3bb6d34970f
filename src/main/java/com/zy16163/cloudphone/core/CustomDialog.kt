/*
 * A dialog whose content is set up before it is created, then laid into a rounded frame when
 * onCreate runs. Settings are copied from a Builder by apply, or stored by a subclass through the
 * protected setters. Both must happen before onCreate, which reads the fields once. onCreate
 * inflates the base layout, sizes the window by WindowMode, and then places either a ready view or
 * a view inflated from an id into the rounded content frame. The same cancelOnTouchOutside flag
 * governs outside touches and the back and escape keys.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.commonui.dialog.BaseDialog.WindowMode
import com.zy16163.cloudphone.commonui.view.RoundCornerFrameLayout

/**
 * The dialog is its own key listener, registered at the end of onCreate.
 */
open class CustomDialog(activity: Activity) : BaseDialog(activity, StyleIds.dialogTheme),
    DialogInterface.OnKeyListener {
    /**
     * Zero means no layout id, and the id is used only when contentView is null.
     */
    private var contentLayoutId = 0
    /**
     * A view given directly wins over contentLayoutId. After onCreate inflates from the id, the
     * inflated view is stored here as well.
     */
    private var contentView: View? = null
    /**
     * Used when adding the content view. If null, a given view falls back to wrap-content in both
     * directions, and an inflated view keeps the params the inflater built from its layout.
     */
    private var contentLayoutParams: FrameLayout.LayoutParams? = null
    private var background: Drawable? = null
    /**
     * Written as is to the window's decor view in onCreate, so zero clears any flags that were set
     * there before.
     */
    private var systemUiVisibility = 0
    private var windowMode: WindowMode = WindowMode.WRAP
    private var cancelOnTouchOutside = true
    /**
     * Defaults to 4 dp, converted to pixels by intDpToPx, and is set as a float on the rounded
     * frame.
     */
    private var cornerRadius: Int = 4.intDpToPx()

    /**
     * Copies every builder setting over the current fields, so it overwrites anything the
     * protected setters stored. It must run before onCreate, as DialogHelper.showDialog does
     * before create, and it returns this for chaining.
     */
    fun apply(builder: Builder): CustomDialog {
        contentLayoutId = builder.getLayoutId()
        contentView = builder.getContentView()
        contentLayoutParams = builder.getLayoutParams()
        cornerRadius = builder.getCornerRadius()
        windowMode = builder.getWindowMode()
        cancelOnTouchOutside = builder.isCancelOnTouchOutside()
        background = builder.getBackground()
        systemUiVisibility = builder.getSystemUiVisibility()
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base layout must contain the dialogContent frame looked up below, or the non-null
        // assertion throws.
        val contentView = View.inflate(context, LayoutIds2.baseDialog, null)
        // Each mode sets the same width and height on both the content params and the window. For
        // example, FULL_WIDTH gives match-parent width and wrap-content height. Any other mode
        // leaves both at their defaults.
        when (windowMode) {
            WindowMode.WRAP -> {
                setContentView(
                    contentView,
                    ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                window?.setLayout(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }

            WindowMode.FULL_WIDTH -> {
                setContentView(
                    contentView,
                    ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                window?.setLayout(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }

            WindowMode.FULL_HEIGHT -> {
                setContentView(
                    contentView,
                    ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
                window?.setLayout(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            }

            WindowMode.FULL_SCREEN -> {
                setContentView(
                    contentView,
                    ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
                window?.setLayout(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            }

            else -> {}
        }
        window?.decorView?.systemUiVisibility = systemUiVisibility
        //create UI
        val roundCornerFrameLayout =
            findViewById<RoundCornerFrameLayout>(ViewIds4.dialogContent)!!
        // A direct view takes priority, and the id branch runs only when no view was set and the
        // id is non-zero. With neither, the frame stays empty.
        if (this.contentView != null) {
            roundCornerFrameLayout.addView(
                this.contentView,
                contentLayoutParams ?: FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
        } else if (contentLayoutId != 0) {
            // Inflated against the frame without attaching it, so the layout's root attributes are
            // resolved as FrameLayout params.
            val view =
                LayoutInflater.from(context).inflate(contentLayoutId, roundCornerFrameLayout, false)
            contentLayoutParams.also { layoutParams ->
                if (layoutParams != null) {
                    roundCornerFrameLayout.addView(view, layoutParams)
                } else {
                    roundCornerFrameLayout.addView(view)
                }
            }
            // Stores the inflated view in the same field that a direct view uses.
            this.contentView = view
        }
        roundCornerFrameLayout.cornerRadius = cornerRadius.toFloat()
        //set style
        window?.setGravity(Gravity.CENTER)

        //set params
        background?.also {
            // Only a non-null background replaces the frame's own; null keeps whatever the layout
            // defines.
            roundCornerFrameLayout.background = it
        }
        // Applied here from the stored flag, so a caller that wants a different outside-touch rule
        // must set it after create, as showLoading does.
        setCanceledOnTouchOutside(cancelOnTouchOutside)
        setOnKeyListener(this)
    }

    /**
     * For back or escape, only the key release is acted on. It cancels when cancelOnTouchOutside
     * is true and returns true either way, so the dialog's default handling never sees the
     * release. A press, a null event or any other key returns false.
     */
    override fun onKey(
        dialog: DialogInterface?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (event?.action == KeyEvent.ACTION_UP) {
                if (cancelOnTouchOutside) cancel()
                true
            } else false
        } else {
            false
        }
    }


    /**
     * if set contentView non-null , contentLayoutId will be ignored
     */
    protected fun setContentView2(contentView: View?) {
        this.contentView = contentView
    }

    /**
     * Changing this after create still affects back and escape, because onKey reads the field on
     * each release. It does not affect outside touches, which onCreate set once.
     */
    protected fun setCancelOnTouchOutside(cancelOnTouchOutside: Boolean) {
        this.cancelOnTouchOutside = cancelOnTouchOutside
    }

    /**
     * if set contentView non-null , contentLayoutId will be ignored
     */
    protected fun setContentLayoutId(contentLayoutId: Int) {
        // Zero, the initial value, means nothing is inflated.
        this.contentLayoutId = contentLayoutId
    }

    /**
     * Collects settings through chained setters for CustomDialog.apply. Its defaults match the
     * dialog's own field defaults.
     */
    open class Builder {
        private var layoutId = 0
        private var view: View? = null
        private var layoutParams: FrameLayout.LayoutParams? = null
        private var background: Drawable? = null
        private var systemUiVisibility = 0
        private var windowMode: WindowMode = WindowMode.WRAP
        private var cancelOnTouchOutside = true
        private var cornerRadius: Int = 4.intDpToPx()

        fun isCancelOnTouchOutside(): Boolean {
            return cancelOnTouchOutside
        }

        fun setCancelOnTouchOutside(cancelOnTouchOutside: Boolean): Builder {
            this.cancelOnTouchOutside = cancelOnTouchOutside
            return this
        }

        fun getLayoutId(): Int {
            return layoutId
        }

        fun setLayoutId(layoutId: Int): Builder {
            this.layoutId = layoutId
            return this
        }

        fun getLayoutParams(): FrameLayout.LayoutParams? {
            return layoutParams
        }

        fun setLayoutParams(layoutParams: FrameLayout.LayoutParams?): Builder {
            this.layoutParams = layoutParams
            return this
        }

        fun getContentView(): View? {
            return view
        }

        /**
         * A non-null view here makes the dialog ignore the layout id.
         */
        fun setContentView(view: View?): Builder {
            this.view = view
            return this
        }

        fun getWindowMode(): WindowMode {
            return windowMode
        }

        fun setWindowMode(windowMode: WindowMode): Builder {
            this.windowMode = windowMode
            return this
        }

        fun getBackground(): Drawable? {
            return background
        }

        fun getCornerRadius(): Int {
            return cornerRadius
        }

        fun getSystemUiVisibility(): Int {
            return systemUiVisibility
        }
    }
}
