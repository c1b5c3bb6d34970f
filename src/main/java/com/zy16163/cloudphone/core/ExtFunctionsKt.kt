/*
 * Collects small helpers for views, resources, handlers, strings and streams. The resource and
 * dp/sp helpers use the application from MainThreadDispatcher when no context is given, and every
 * conversion rounds through roundToPixel. The click helpers keep their state in view tags under
 * ViewTags keys, so the fast-click and multi-click listeners on one view share tagClickTime.
 */
@file:JvmName("ExtFunctionsKt")

package com.zy16163.cloudphone.core

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.TouchDelegate
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.json.JSONObject

fun JSONObject.optStringOrDefault(name: String, fallback: String?): String? {
	// This check comes first because optString would turn a JSON null into text; a missing key and
	// an explicit null both give fallback.
	if (isNull(name)) return fallback
	return optString(name, fallback)
}

fun Any?.toIntOrDefault(default: Int): Int {
	// Int is kept as is, other Numbers are truncated by toInt (2.9 gives 2), and anything else is
	// parsed from its toString; null or a failed parse leaves default.
	var result = default
	if (this != null) {
		when (this) {
			is Int -> result = this
			is Number -> result = this.toInt()
			else -> try {
				result = Integer.parseInt(this.toString())
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
	return result
}

/**
 * Replaces any pending message with the same what before sending.
 */
fun Int.sendSingleMessage(handler: Handler, arg1: Int = 0, arg2: Int = 0, obj: Any? = null) {
	// The receiver serves as the message what. Message.obtain gets no target because sendMessage
	// makes this handler the target when it enqueues, and obj is passed only when it isn't null.
	handler.removeMessages(this)
	if (obj == null) {
		handler.sendMessage(Message.obtain(null, this, arg1, arg2))
	} else {
		handler.sendMessage(Message.obtain(null, this, arg1, arg2, obj))
	}
}

fun removeFromParent(view: View?) {
	(view?.parent as? ViewGroup)?.removeView(view)
}

fun View.setRoundCorner(radius: Float) {
	outlineProvider = object : ViewOutlineProvider() {
		override fun getOutline(view: View, outline: Outline) {
			// getOutline can run before layout, while the size is 0; the outline is then left
			// empty.
			if (view.width > 0 && view.height > 0) {
				outline.setRoundRect(0, 0, view.width, view.height, radius)
			}
		}
	}
	// Without this, the outline shapes only the shadow and not the drawn content.
	clipToOutline = true
}

fun TextView.setTextOrGone(text: CharSequence?) {
	if (text.isNullOrEmpty()) {
		visibility = View.GONE
	} else {
		visibility = View.VISIBLE
		this.text = text
	}
}

fun Int.intDpToPx(): Int {
	// This always uses the application's display metrics; at density 2.625, 3 dp is 7.875, which
	// rounds to 8.
	return TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		this.toFloat(),
		MainThreadDispatcher.getApplication().resources.displayMetrics
	).roundToPixel()
}

fun Int.intDpToPxCtx(context: Context?): Int {
	return TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		this.toFloat(),
		(context ?: MainThreadDispatcher.getApplication()).resources.displayMetrics
	).roundToPixel()
}

fun SpannableStringBuilder.highlightSpans(startWith: String?, vararg spans: Any?): SpannableStringBuilder {
	if (startWith.isNullOrEmpty()) return this
	var keywordIndex = 0
	// Each search starts after the previous match, so overlapping matches are skipped: in "aaa",
	// "aa" marks only 0..2. Setting a span that is already attached moves it, so one span object
	// ends up only on the last match.
	while (keywordIndex > -1) {
		keywordIndex = this.indexOf(startWith, keywordIndex)
		if (keywordIndex > -1) {
			spans.forEach {
				this.setSpan(it, keywordIndex, keywordIndex + startWith.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			}
			keywordIndex += startWith.length
		}
	}
	return this
}

fun View.expandTouchArea(@Px vararg values: Int) {
	if (values.size < 0) return
	// Posted so that the hit rect is read after layout. One value grows all sides, two grow
	// horizontal then vertical, and four grow left, top, right and bottom; any other count does
	// nothing. The new delegate replaces the parent's existing one.
	this.post {
		val r = Rect()
		this.getHitRect(r)
		Logger2.info("ExtFunctions", "expandTouchArea: $r")
		when (values.size) {
			1 -> r.inset(-values[0], -values[0])
			2 -> r.inset(-values[0], -values[1])
			4 -> {
				r.left -= values[0]
				r.top -= values[1]
				r.right += values[2]
				r.bottom += values[3]
			}
			else -> return@post
		}
		(parent as? ViewGroup)?.touchDelegate = TouchDelegate(r, this)
	}
}

/**
 * Trims the given char from both ends.
 * @param strip char to strip
 */
fun String.trimChar(strip: Char): String {
	// First begin moves past the leading strip chars; after the first char that doesn't match, end
	// moves back past the trailing ones. "xaxx" with 'x' gives "a", and "xxx" ends with begin 3
	// and end 2, giving "".
	var begin = 0
	var end = this.length - 1
	var isBegin = false
	var isEnd: Boolean
	while (begin <= end) {
		isEnd = this[if (isBegin) end else begin] == strip
		if (!isBegin) {
			if (isEnd) begin++ else isBegin = true
		} else {
			if (isEnd) end-- else break
		}
	}
	return this.substring(begin, (end + 1))
}

fun View.performHaptic() {
	try {
		// FLAG_IGNORE_GLOBAL_SETTING asks for feedback even when haptics are turned off in the
		// system settings.
		performHapticFeedback(
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				HapticFeedbackConstants.KEYBOARD_PRESS
			} else HapticFeedbackConstants.LONG_PRESS,
			HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
		)
	} catch (ex: NullPointerException) {
		Logger2.logThrowable(ex)
	}
}

/**
 * 保存文本到剪切板
 */
fun String.copyToClipboard(context: Context) {
	// Any failure, including the service lookup or the cast, is logged and swallowed; the clip
	// label is empty.
	try {
		val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		clip.setPrimaryClip(ClipData.newPlainText("", this))
	} catch (e: Exception) {
		Logger2.logThrowable(e)
	}
}

val String?.isHttpUrl: Boolean
	get() = !this.isNullOrEmpty() && (this.startsWith("http://") || this.startsWith("https://"))

fun Int?.intOrZero() = this ?: 0

fun Int.removeHandlerMessages(handler: Handler) {
	handler.removeMessages(this)
}

fun @receiver:ColorRes Int.getColor2(context: Context = MainThreadDispatcher.getApplication()): Int {
	return context.resources.getColor(this)
}

fun getDrawable2(resId: Int): Drawable {
	// This always resolves against the application context, never an activity theme.
	return resId.getDrawableWithContext()
}

fun Int.getDrawableWithContext(context: Context = MainThreadDispatcher.getApplication()): Drawable {
	return context.resources.getDrawable(this)
}

fun @receiver:DimenRes Int.getDimenPixelSize(context: Context = MainThreadDispatcher.getApplication()): Int {
	return context.resources.getDimensionPixelSize(this)
}

fun Int.getStringRes(): String {
	return MainThreadDispatcher.getApplication().resources.getString(this)
}

fun Int.getStringFormatted(vararg formatArgs: Any?): String {
	return MainThreadDispatcher.getApplication().resources.getString(this, *formatArgs)
}

fun Int.getTextRes(): CharSequence {
	return MainThreadDispatcher.getApplication().resources.getText(this)
}

fun Closeable?.closeQuietly() {
	if (this == null) return
	// Only IOException is swallowed; any other exception from close still propagates.
	try {
		this.close()
	} catch (ignored: IOException) {
	}
}

fun InputStream.closeInputStream() {
	try {
		this.close()
	} catch (ignored: IOException) {
	}
}

fun OutputStream.closeOutputStream() {
	try {
		this.close()
	} catch (ignored: IOException) {
	}
}

fun TextView.setFakeBold(boolean: Boolean) {
	paint.isFakeBoldText = boolean
}

fun View.setOnClickFastListener(l: (View) -> Unit) {
	setOnClickListener {
		// The time of the last accepted click is stored on the view, so a click within 500 ms of
		// it is dropped, and dropped clicks don't restart the window.
		val lastClickTime = getTag(ViewTags.tagClickTime)
		val now = SystemClock.elapsedRealtime()
		if (lastClickTime != null && now - (lastClickTime as Long) < 500) return@setOnClickListener
		setTag(ViewTags.tagClickTime, now)
		l.invoke(it)
	}
}

fun View.setOnClickFastListener(l: View.OnClickListener) {
	setOnClickListener {
		val lastClickTime = getTag(ViewTags.tagClickTime)
		val now = SystemClock.elapsedRealtime()
		if (lastClickTime != null && now - (lastClickTime as Long) < 500) return@setOnClickListener
		setTag(ViewTags.tagClickTime, now)
		l.onClick(it)
	}
}

fun View.setOnMultiClickListener(clickTimes: Int, l: View.OnClickListener) {
	setOnClickListener {
		// With no stored time, now is used, so the first click always counts as quick. With
		// clickTimes 3, three clicks each within the double-tap timeout of the previous one fire l
		// and clear both tags, while a slow click restarts the count at 1. With clickTimes 1,
		// every click fires.
		var lastClickTime = getTag(ViewTags.tagClickTime) as? Long ?: SystemClock.elapsedRealtime()
		var count: Int = getTag(ViewTags.tagClickCount) as? Int ?: 0
		val now = SystemClock.elapsedRealtime()
		count++
		if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
			if (count < clickTimes) {
				lastClickTime = now
				setTag(ViewTags.tagClickTime, lastClickTime)
				setTag(ViewTags.tagClickCount, count)
			} else {
				setTag(ViewTags.tagClickTime, null)
				setTag(ViewTags.tagClickCount, null)
				l.onClick(it)
			}
		} else {
			setTag(ViewTags.tagClickTime, now)
			setTag(ViewTags.tagClickCount, 1)
		}
	}
}

fun <T> Collection<T?>?.getSize() = this?.size ?: 0

fun Float.dpToPx(context: Context? = null): Int {
	return TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		this,
		(context ?: MainThreadDispatcher.getApplication()).resources.displayMetrics
	).roundToPixel()
}

fun Int.spToPx(context: Context? = null): Int {
	// Scaled pixels follow the user's font scale as well as density.
	val ctx = context ?: MainThreadDispatcher.getApplication()
	return TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_SP,
		this.toFloat(),
		ctx.resources.displayMetrics
	).roundToPixel()
}

fun String?.fromHtml(): Spanned? {
	// A null string gives null instead of an empty Spanned.
	return this?.let { Html.fromHtml(this) }
}

fun String?.equalsNonEmpty(other: String?): Boolean {
	// An empty or null receiver never counts as equal, even when other is the same.
	return !TextUtils.isEmpty(this) && this == other
}

/**
 * Matches an element with this tag name, up to its self-closing or closing tag.
 */
fun String.toTagRegex(): Regex {
	// The name is inserted unescaped, and at least one char must follow it. [\s\S]+? spans
	// newlines lazily up to "/", an optional repeated name, then ">": for "b", "<b>hi</b>" matches
	// whole.
	return Regex("<" + this + "[\\s\\S]+?/(" + this + ")*>")
}

/**
 * Rounds half away from zero; a non-zero value never rounds to 0 but to 1 or -1.
 */
fun Float.roundToPixel(): Int {
	// Conversion to Int truncates toward zero, so 2.4f gives 2 and -1.5f gives -2, while 0.3f
	// rounds to 0 and then becomes 1.
	val rounded = (if (this >= 0f) this + 0.5f else this - 0.5f).toInt()
	if (rounded != 0) return rounded
	if (this == 0f) return 0
	return if (this > 0f) 1 else -1
}

fun View.makeVisible() {
	visibility = View.VISIBLE
}

fun Context.getActivity(): Activity? {
	return ActivityUtils.getActivity(this)
}

fun View.getViewActivity(): Activity? {
	return ActivityUtils.getActivity(context)
}

val Float.dp: Int
	get() = dpToPx()

val Int.dp: Int
	get() = intDpToPx()

val Int.sp: Int
	get() = spToPx()

fun View.makeGone() {
	visibility = View.GONE
}

@Suppress("NOTHING_TO_INLINE")
inline fun View.makeInvisible() {
	visibility = View.INVISIBLE
}

fun Looper.isMainLooper(): Boolean {
	return this == Looper.getMainLooper()
}

fun <T> Array<T>?.isEmptyOrNull(): Boolean {
	return this == null || this.isEmpty()
}

fun Point.minSide(): Int {
	return Math.min(x, y)
}

fun String?.orEmptyString(): String {
	return this ?: ""
}

inline val View.host: LifecycleOwner?
	get() = (getViewActivity() as? LifecycleOwner) ?: findViewTreeLifecycleOwner()

/**
 * The value, or [default] when it is null.
 */
fun Long?.orDefault(default: Long): Long = this ?: default
