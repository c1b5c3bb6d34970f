/*
 * Shows a feedback form with a description box capped at 500 counted characters and a contact box,
 * and sends both to the feedback service. A watcher on the description trims over-long input,
 * refreshes the counter and re-checks the submit button, while the contact box only re-checks the
 * button. Submission runs in the lifecycle coroutine scope and closes the screen on success.
 * Touches outside the focused text box hide the soft keyboard.
 */
package com.zy16163.cloudphone.plugin.mine.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.zy16163.cloudphone.api.feedback.data.FeedbackParam
import com.zy16163.cloudphone.api.feedback.data.FeedbackResult
import com.zy16163.cloudphone.common.ActivityFeedbackBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.common.ColorRes
import com.zy16163.cloudphone.common.FeedbackService
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.common.ResourceUtils
import com.zy16163.cloudphone.common.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage

class FeedBackActivity : BaseActivity() {

    private lateinit var viewBinding: ActivityFeedbackBinding

    private val TAG = "FeedBackActivity"

    /**
     * Cap on counted characters; spaces and newlines do not count toward it.
     */
    private val maxLength = 500

    /**
     * Watches the description box only: it trims, recounts and updates the button after every
     * edit.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            // Detached while working so that the setText below does not re-enter this watcher; it
            // is attached again at the end.
            viewBinding.feedbackContent.removeTextChangedListener(this)
            var feedbackLength = countFeedbackChars()
            if (feedbackLength > maxLength) {
                var temp = editable.toString()
                var tempLength = 0
                editable?.let {
                    // Walks the text counting characters other than space and newline, and cuts
                    // just after the one that reaches maxLength, so spaces after it are dropped
                    // too. Example: with maxLength 500 and 503 counted characters, the kept prefix
                    // ends right after the 500th counted one.
                    for (index in temp.indices) {
                        if (tempLength >= maxLength) {
                            temp = temp.substring(0, index)
                            break
                        }
                        if (temp[index] != '\n' && temp[index] != ' ') {
                            tempLength++
                        }
                    }
                }
                viewBinding.feedbackContent.setText(temp)
                // Replacing the text moves the cursor, so it is placed at the end of the trimmed
                // text.
                viewBinding.feedbackContent.setSelection(viewBinding.feedbackContent.text.length)
                feedbackLength = maxLength
            }
            // 刷新输入框内容计数
            updateCountText(feedbackLength)
            // 设置按钮状态
            updateSubmitButton()
            viewBinding.feedbackContent.addTextChangedListener(this)
        }
    }

    /**
     * Subtracts each space and newline from the raw length; tabs and other whitespace still count.
     * Example: a, space, b, newline has length 4 and counts as 2.
     */
    private fun countFeedbackChars(): Int {
        var feedbackLength = viewBinding.feedbackContent.text.length
        val feedbackText = viewBinding.feedbackContent.text
        for (i in feedbackText.indices) {
            if (feedbackText[i] == '\n' || feedbackText[i] == ' ') {
                feedbackLength--
            }
        }
        return feedbackLength
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTitleBar()?.setTitle(ResourceUtils.getString(StringRes.feedbackTitle))
        viewBinding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Counter and button reflect the text present at startup, before any edit fires the
        // watcher.
        updateCountText(countFeedbackChars())
        updateSubmitButton()
        viewBinding.feedbackContent.addTextChangedListener(textWatcher)
        viewBinding.contactContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // 设置按钮状态
                updateSubmitButton()
            }
        })
        ResourceUtils.setOnLimitedClickListener(viewBinding.submitButton) {
            // Text is read when the coroutine runs, and the request suspends in the activity's
            // lifecycle scope, so it is cancelled if the activity is destroyed.
            this@FeedBackActivity.lifecycleScope.launch {
                val feedbackDescText = viewBinding.feedbackContent.text.toString()
                val feedbackContactText = viewBinding.contactContent.text.toString()
                val feedback = FeedbackParam(feedbackDescText, feedbackContactText)
                // Failure and ErrorResult show the same retry toast and differ only in how the
                // code and message are logged.
                when (val feedbackResult = ServiceLocator.getDefaultApiService(FeedbackService::class.java).submitFeedback(feedback)) {
                    is ApiResult.Failure -> {
                        ToastUtils.showToastText("提交失败，请重试")
                        Logger2.log(TAG, "submit feedback error, code: ${feedbackResult.code}, msg: ${feedbackResult.message}")
                    }

                    is ApiResult.ErrorResult -> {
                        ToastUtils.showToastText("提交失败，请重试")
                        Logger2.log(
                            TAG, "submit feedback error, code: ${feedbackResult.errorCode()}," +
                                    " msg: ${feedbackResult.errorMessage()}"
                        )
                    }

                    else -> {
                        // Any other result is read as a Success whose data is a FeedbackResult;
                        // the screen closes after the toast.
                        val data = (feedbackResult as ApiResult.Success<*>).data as FeedbackResult
                        ToastUtils.showToastText("提交成功")
                        finish()
                        Logger2.log(TAG, "submit feedback success, feedback_id: ${data.feedbackId}")
                    }
                }
            }
        }
    }

    /**
     * 刷新输入框输入内容计数
     */
    private fun updateCountText(feedbackLength: Int) {
        // Logs both the raw length and the counted length, which differ by the number of spaces
        // and newlines.
        Logger2.log(TAG, "raw string:${viewBinding.feedbackContent.text.length}, feedbackLength: $feedbackLength")
        viewBinding.countText.text = ResourceUtils.formatString(StringRes.feedbackCountFormat, feedbackLength, maxLength)
        // Whitespace-only text counts as empty here and gets the empty colour.
        if (viewBinding.feedbackContent.text.isNotBlank()) {
            viewBinding.countText.setTextColor(ResourceUtils.getColor(ColorRes.countNormal, this))
        } else {
            viewBinding.countText.setTextColor(
                ResourceUtils.getColor(
                    ColorRes.countEmpty, this
                )
            )
        }
    }

    /**
     * 刷新提交按钮的状态
     */
    private fun updateSubmitButton() {
        // Both boxes need non-blank text; whitespace alone keeps the button disabled.
        viewBinding.submitButton.isEnabled =
            !(viewBinding.feedbackContent.text.isBlank() || viewBinding.contactContent.text.isBlank())
    }

    private fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                token,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the initial press is checked, so a drag or release never hides the keyboard; the
        // event is always passed on to normal dispatch.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocusView = currentFocus
            if (isOutsideEditText(currentFocusView, ev)) {
                // isOutsideEditText returns true only for a non-null view, so the focused view
                // exists here.
                hideKeyboard(currentFocusView!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isOutsideEditText(view: View?, ev: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            val leftTop = intArrayOf(0, 0)
            view.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + view.height
            val right = left + view.width
            // A touch on the exact edge counts as outside; a missing focus or a non-EditText view
            // returns false.
            return ev.x <= left || ev.x >= right
                    || ev.y <= top || ev.y >= bottom

        }
        return false
    }
}
