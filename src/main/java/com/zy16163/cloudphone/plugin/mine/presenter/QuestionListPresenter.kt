/*
 * Loads the feedback question list into a refreshable list. refresh fetches questions inside the
 * lifecycle owner's coroutine scope and replaces the adapter's items on success. On an error it
 * logs, calls refreshFailed and shows a toast. The two diff callbacks compare questions by id,
 * title, content and creation time, and item identity uses that same full comparison.
 */
package com.zy16163.cloudphone.plugin.mine.presenter

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zy16163.cloudphone.common.FeedbackService
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.common.QuestionListAdapter
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.code
import com.zy16163.cloudphone.core.msg
import com.zy16163.cloudphone.api.feedback.data.QuestionInfo
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class QuestionListPresenter(
    private val questionItemAdapter: QuestionListAdapter
) : RefreshLoadListDataPresenter<QuestionInfo>(questionItemAdapter) {

    private val tag = "QuestionListPresenter"

    override fun refresh() {
        super.refresh()

        // With no lifecycleOwner, no fetch is made, though super.refresh() has already run; the
        // launched coroutine is tied to the owner's lifecycle.
        lifecycleOwner?.let {
            it.lifecycleScope.launch {
                startRefresh()

                when (val r = ServiceLocator.get(FeedbackService::class.java).fetchQuestions()) {
                    is ApiResult.Success -> {
                        // A success with null questions leaves the data untouched but still
                        // finishes the refresh.
                        r.data.questions?.let {
                            setItems(it)
                            // setItems does not redraw the list by itself here, so the whole
                            // adapter is notified after the items are replaced.
                            questionItemAdapter.notifyDataSetChanged()
                        }
                        refreshFinished(false)
                    }
                    is ApiResult.Failure ->
                    {
                        // Failure and ErrorResult take the same path: log, mark the refresh failed
                        // with the code and message, then toast the message.
                        val code = r.code
                        val msg = r.msg
                        Logger2.e(tag, "get recharge list info error, code: $code, msg: $msg")

                        refreshFailed(code, msg)
                        ToastUtils.showToastText(msg)
                    }
                    is ApiResult.ErrorResult ->
                    {
                        val code = r.code
                        val msg = r.msg
                        Logger2.e(tag, "get recharge list info error, code: $code, msg: $msg")

                        refreshFailed(code, msg)
                        ToastUtils.showToastText(msg)
                    }
                }
            }
        }
    }

    override fun areContentsTheSame(
        oldItem: QuestionInfo?,
        newItem: QuestionInfo?
    ): Boolean {
        // Two null items compare equal, since every safe call yields null on both sides.
        return oldItem?.questionId == newItem?.questionId
                && oldItem?.title == newItem?.title
                && oldItem?.content == newItem?.content
                && oldItem?.createTime == newItem?.createTime
    }

    override fun areItemsTheSame(
        oldItem: QuestionInfo?,
        newItem: QuestionInfo?
    ): Boolean {
        // Because identity includes every compared field, a question whose title changes under the
        // same id counts as a different item rather than an edited one.
        return areContentsTheSame(oldItem, newItem)
    }
}
