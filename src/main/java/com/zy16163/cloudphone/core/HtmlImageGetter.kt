/*
 * Serves Html.fromHtml images for a TextView. getDrawable returns an empty holder at once and
 * Glide fills it later. The text is then set again, so the span is measured with the image's real
 * size.
 */
package com.zy16163.cloudphone.core

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the images of HTML shown in [textView]; each image takes its place, scaled down to the
 * text width, once it has arrived, and the text is laid out again.
 */
class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = ImageHolder()
        // A blank source gets an empty holder and no load.
        if (source.isNullOrBlank()) return holder
        Glide.with(textView).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                var width = resource.intrinsicWidth
                var height = resource.intrinsicHeight
                val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
                // Scales down only when the view has a positive content width smaller than the
                // image: 1200x800 in 600 gives 600x400, using integer division.
                if (maxWidth in 1 until width) {
                    height = height * maxWidth / width
                    width = maxWidth
                }
                resource.setBounds(0, 0, width, height)
                holder.image = resource
                // The holder's bounds reserve the space in the text; until they are set they stay
                // empty, and the image takes no room.
                holder.setBounds(0, 0, width, height)
                // Setting the same text again makes the TextView measure the new image.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // Once Glide clears the image, the holder draws nothing again.
                holder.image = null
            }
        })
        return holder
    }

    /**
     * Stands in the text for an image until it has been loaded; draws nothing before that.
     */
    private class ImageHolder : Drawable() {
        /**
         * Set by the Glide target callbacks; null means nothing is drawn.
         */
        var image: Drawable? = null

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            image?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            image?.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
