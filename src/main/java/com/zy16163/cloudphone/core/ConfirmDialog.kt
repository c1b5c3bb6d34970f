/*
 * Builds a centred confirmation dialog. The fluent setters only store the title, message, button
 * texts, listeners and an optional layout id; onCreate reads them once to build or inflate the
 * view and bind it. Each text goes to the view with the matching framework id and hides that view
 * when empty, so a dialog with no negative text shows a single button. The window is made
 * transparent and 280dp wide, so only the layout's own background, such as the default's rounded
 * white card, is seen.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A centred dialog with an optional title, a message and up to two buttons. A button tap closes
 * the dialog, then calls the button's listener. Set it up before create().
 *
 * A custom layout replaces the default one; it shows the texts in views with the framework ids
 * android.R.id.title, message, button1 (positive) and button2 (negative), where present.
 */
class ConfirmDialog(activity: Activity) : Dialog(activity) {
    private var titleText: CharSequence? = null
    private var messageText: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null
    /**
     * 0 means no custom layout; any other value is inflated as a layout id in onCreate.
     */
    private var layoutId = 0

    init {
        // This must run before any content is set. It removes the framework title bar, so only the
        // layout's own title view shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * The setters only store values. onCreate binds them once, so values set after the dialog has
     * been created never reach the screen.
     */
    fun title(title: CharSequence?): ConfirmDialog {
        titleText = title
        return this
    }

    fun message(message: CharSequence?): ConfirmDialog {
        messageText = message
        return this
    }

    fun positiveButton(text: CharSequence?, listener: View.OnClickListener?): ConfirmDialog {
        positiveText = text
        positiveListener = listener
        return this
    }

    fun negativeButton(text: CharSequence?, listener: View.OnClickListener?): ConfirmDialog {
        negativeText = text
        negativeListener = listener
        return this
    }

    fun customLayout(layoutId: Int): ConfirmDialog {
        this.layoutId = layoutId
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = if (layoutId != 0) {
            // The layout is inflated with no parent, so the root's own layout params are dropped;
            // the window width comes from the setLayout call below.
            LayoutInflater.from(context).inflate(layoutId, null)
        } else {
            defaultLayout()
        }
        setContentView(root)
        // Views with these ids must be TextViews or subclasses such as Button. A layout that lacks
        // one of these ids just skips that part.
        bindText(root.findViewById(android.R.id.title), titleText)
        bindText(root.findViewById(android.R.id.message), messageText)
        bindButton(root.findViewById(android.R.id.button1), positiveText, positiveListener)
        bindButton(root.findViewById(android.R.id.button2), negativeText, negativeListener)
        // The transparent window lets the rounded corners of the layout's background show, instead
        // of a rectangle behind them.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(280.intDpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun bindText(view: TextView?, text: CharSequence?) {
        view ?: return
        view.text = text
        // Null or empty text hides the view entirely. For example, a message-only dialog leaves no
        // blank title row, and a button with no text disappears.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindButton(view: TextView?, text: CharSequence?, listener: View.OnClickListener?) {
        bindText(view, text)
        view?.setOnClickListener {
            // The dialog is dismissed first, so the listener runs while the dialog is already
            // closing. With a null listener, the tap only closes the dialog.
            dismiss()
            listener?.onClick(it)
        }
    }

    private fun defaultLayout(): View {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24.intDpToPx(), 20.intDpToPx(), 24.intDpToPx(), 8.intDpToPx())
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 12.intDpToPx().toFloat()
            }
        }
        column.addView(textView(android.R.id.title, 17f, Color.parseColor("#222222"), true))
        column.addView(textView(android.R.id.message, 15f, Color.parseColor("#555555"), false).apply {
            setPadding(0, 12.intDpToPx(), 0, 12.intDpToPx())
        })
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        // Negative is added before positive, and the row's gravity is END, so both buttons sit at
        // the right with the positive one rightmost.
        buttons.addView(textView(android.R.id.button2, 15f, Color.parseColor("#999999"), false).apply {
            setPadding(16.intDpToPx(), 12.intDpToPx(), 16.intDpToPx(), 12.intDpToPx())
        })
        buttons.addView(textView(android.R.id.button1, 15f, Color.parseColor("#3F7BFF"), true).apply {
            setPadding(16.intDpToPx(), 12.intDpToPx(), 16.intDpToPx(), 12.intDpToPx())
        })
        column.addView(buttons)
        return column
    }

    private fun textView(id: Int, sizeSp: Float, color: Int, bold: Boolean): TextView {
        return TextView(context).apply {
            this.id = id
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
            // Views that are not bold keep the default typeface.
            if (bold) typeface = Typeface.DEFAULT_BOLD
        }
    }
}
