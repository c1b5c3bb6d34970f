/*
 * A ClickableSpan that colours one substring of a TextView and calls back when it is tapped.
 * setLinkText finds the text and wraps the first match in a new span over a copy of the view's
 * text. It then switches the view to LinkMovementMethod so taps reach the span.
 */
package com.zy16163.cloudphone.core

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * A link inside a TextView's text: drawn in its colour, and a tap calls the click action with the
 * view and the link text. Made with [setLinkText].
 */
class EditTextHelper private constructor(
    private val linkText: String,
    private val underline: Boolean,
    @ColorInt private val foregroundColor: Int,
    private var clickAction: ((View, String) -> Unit)?,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        clickAction?.invoke(widget, linkText)
    }

    /**
     * Replaces the default link styling without calling super, so only colour and underline
     * change.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = foregroundColor
        ds.isUnderlineText = underline
    }

    /**
     * Drops the click action, so the span no longer holds what the action captured.
     */
    fun release() {
        // After this, taps on the span do nothing.
        clickAction = null
    }

    companion object {
        /**
         * Turns the first occurrence of [linkText] in the view's current text into a link. Links
         * already in the text stay; the text is unchanged when it lacks linkText.
         */
        @JvmStatic
        fun setLinkText(
            textView: TextView,
            linkText: String,
            underline: Boolean,
            @ColorInt foregroundColor: Int,
            onClick: (View, String) -> Unit,
        ) {
            val text = textView.text ?: return
            // The match is exact and case-sensitive: for "Read the Terms" and "Terms", start is 9
            // and the span covers 9 to 14.
            val start = text.indexOf(linkText)
            // An empty linkText would match at 0 with zero length, so it is rejected too.
            if (linkText.isEmpty() || start < 0) return
            // Copying the text keeps its existing spans, which is why earlier links survive.
            val spannable = SpannableString(text)
            spannable.setSpan(
                EditTextHelper(linkText, underline, foregroundColor, onClick),
                start,
                start + linkText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView.text = spannable
            // Without LinkMovementMethod, the TextView would not pass taps on to onClick.
            textView.movementMethod = LinkMovementMethod.getInstance()
            // The transparent colour hides the highlight LinkMovementMethod draws while the link
            // is pressed.
            textView.highlightColor = Color.TRANSPARENT
        }
    }
}
