/*
 * Adds span color support to Html.fromHtml. An opening span tag has its attributes read from the
 * parser by reflection, and a parsable style color places a zero-length ColorMark at the end of
 * the output. The closing span tag removes the last ColorMark and colors the text from the mark's
 * start to the current end. Errors are logged and swallowed, so bad markup only loses its color.
 */
package com.zy16163.cloudphone.core

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import org.xml.sax.XMLReader
import java.lang.reflect.Field

class HtmlTagHandler : Html.TagHandler {

    companion object {
        private const val TAG = "HtmlTagHandler"
        /**
         * Matches color only at the start of the style or after whitespace, so background-color is
         * not matched. For "a:b; color: #ff0000;", \S* first takes "#ff0000;" and then backs off
         * to the word boundary, giving "#ff0000".
         */
        private val colorStyleRegex =
            "(?:\\s+|\\A)color\\s*:\\s*(\\S*)\\b".toRegex()

        fun <T> findLastSpan(text: Spanned, kind: Class<T>): T? {
            val spans = text.getSpans(0, text.length, kind)
            return if (spans.isNullOrEmpty()) null else spans[spans.size - 1]
        }

        /**
         * 移除标记，并把各span设置在标记起点到文本末尾之间
         */
        fun applySpansFromMark(text: Spannable, mark: Any, vararg spans: Any) {
            // The start must be read before removeSpan, because a removed span reports -1.
            val markStart = text.getSpanStart(mark)
            text.removeSpan(mark)
            val end = text.length
            // An empty range, as in <span style="color:red"></span>, gets no span.
            if (markStart != end) {
                spans.forEach {
                    text.setSpan(it, markStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        /**
         * 在文本末尾放置一个零长度的标记
         */
        fun addMark(text: Editable, mark: Any) {
            val end = text.length
            // While zero-length, an INCLUSIVE_EXCLUSIVE span behaves as a mark. Appended text does
            // not move it, so it keeps the position where the tag opened.
            text.setSpan(mark, end, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    private val attributes = HashMap<String, String>()
    /**
     * The four fields are resolved together on the first tag and then reused. Whether elementField
     * is initialized serves as the check for all four.
     */
    private lateinit var elementField: Field
    private lateinit var attsField: Field
    private lateinit var dataField: Field
    private lateinit var lengthField: Field

    class ColorMark(@ColorInt val colorInt: Int)

    override fun handleTag(opening: Boolean, tag: String?, output: Editable, xmlReader: XMLReader) {
        try {
            if (opening) {
                handleOpeningTag(tag, xmlReader, output)
            } else {
                handleClosingTag(tag, output)
            }
        } catch (e: Exception) {
            Logger2.z(
                TAG, e,
                "handleTag fail. opening:$opening, tag:$tag, output:$output"
            )
        }
    }

    private fun handleClosingTag(tag: String?, output: Editable) {
        when (tag) {
            "span" -> applyColorSpan(output)
        }
    }

    private fun handleOpeningTag(tag: String?, xmlReader: XMLReader, output: Editable) {
        when (tag) {
            "span" -> applyStyleSpan(xmlReader, output)
        }
    }

    private fun applyColorSpan(output: Editable) {
        // When no ColorMark is pending, for example because the opening style had no color, the
        // closing tag changes nothing.
        val mark = findLastSpan(output, ColorMark::class.java) ?: return
        applySpansFromMark(output, mark, ForegroundColorSpan(mark.colorInt))
    }

    private fun applyStyleSpan(xmlReader: XMLReader, output: Editable) {
        // This must run before style is read, because the attributes map still holds the previous
        // tag's values until it is cleared.
        readAttributes(xmlReader)
        val style = this.attributes["style"]
        if (style != null) {
            colorStyleRegex.find(style)?.let { matchResult ->
                val value = matchResult.groups[1]?.value
                val color = parseColor(value)
                if (color != null) {
                    addMark(output, ColorMark(color))
                }
            }
        }
    }

    private fun readAttributes(xmlReader: XMLReader) {
        this.attributes.clear()
        try {
            val attributes = if (this::elementField.isInitialized) {
                attsField.get(elementField.get(xmlReader))
            } else {
                // Reads private parser fields. If a field is missing, the exception is logged and
                // attributes stays empty.
                elementField = xmlReader.javaClass.getDeclaredField("theNewElement").also {
                    it.isAccessible = true
                }
                val element = elementField.get(xmlReader)
                attsField = element.javaClass.getDeclaredField("theAtts").also {
                    it.isAccessible = true
                }
                val atts = attsField.get(element)
                dataField = atts.javaClass.getDeclaredField("data").also {
                    it.isAccessible = true
                }
                lengthField = atts.javaClass.getDeclaredField("length").also {
                    it.isAccessible = true
                }
                atts
            }
            val datas: Array<String> = dataField.get(attributes) as Array<String>
            val length: Int = lengthField.get(attributes) as Int
            // The code reads five slots per attribute, with the name at offset 1 and the value at
            // offset 4. For example, length 2 reads indices 1 and 4, then 6 and 9.
            for (i in 0 until length) {
                val key = datas[i * 5 + 1]
                val value = datas[i * 5 + 4]
                this.attributes[key] = value
            }
        } catch (e: Exception) {
            Logger2.v(TAG, e)
        }
    }

    @ColorInt
    private fun parseColor(color: String?): Int? {
        // Color.parseColor throws on unknown strings such as "#12". That exception becomes null,
        // so no mark is added.
        if (color.isNullOrBlank()) return null
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Logger2.z(TAG, e, "parseColor fail :$color")
            null
        }
    }
}
