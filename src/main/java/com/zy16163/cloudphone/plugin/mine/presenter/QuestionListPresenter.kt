package com.zy16163.cloudphone.plugin.mine.presenter

import com.zy16163.cloudphone.aa.FeedbackService
import com.zy16163.cloudphone.aa.ApiResult
import com.zy16163.cloudphone.aa.LifecycleScopeUtils
import com.zy16163.cloudphone.aa.Logger
import com.zy16163.cloudphone.aa.QuestionListAdapter
import com.zy16163.cloudphone.aa.ServiceLocator
import com.zy16163.cloudphone.aa.ToastUtils
import com.zy16163.cloudphone.aa.code
import com.zy16163.cloudphone.aa.msg
import com.zy16163.cloudphone.api.feedback.data.QuestionInfo
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter

class QuestionListPresenter(
    private val questionItemAdapter: QuestionListAdapter
) : RefreshLoadListDataPresenter<QuestionInfo>(questionItemAdapter) {

    private val tag = "QuestionListPresenter"

    override fun refresh() {
        super.refresh()

        // With pages null nothing is fetched and no loading state starts.
        pages?.let {
            LifecycleScopeUtils.getScope(it).launchTask {
                beginLoading()

                when (val r = ServiceLocator.get(FeedbackService::class.java).fetchQuestions()) {
                    is ApiResult.Success -> {
                        // A success with null questions leaves the data untouched and never calls
                        // finishRefresh.
                        r.data.questions?.let {
                            setData(it)
                            questionItemAdapter.notifyDataSetChanged()
                            finishRefresh(true)
                        }
                    }
                    is ApiResult.Error ->
                    {
                        val code = r.code
                        val msg = r.msg
                        Logger.e(tag, "get recharge list info error, code: $code, msg: $msg")

                        // Error and Failure are handled the same: the code and message are logged,
                        // passed to showError and the message is toasted.
                        showError(code, msg)
                        ToastUtils.show(msg)
                    }
                    is ApiResult.Failure ->
                    {
                        val code = r.code
                        val msg = r.msg
                        Logger.e(tag, "get recharge list info error, code: $code, msg: $msg")

                        showError(code, msg)
                        ToastUtils.show(msg)
                    }
                }
            }
        }
    }

    override fun areContentsTheSame(
        oldItem: QuestionInfo?,
        newItem: QuestionInfo?
    ): Boolean {
        // Two nulls compare equal, so a pair of null items counts as unchanged, and any difference
        // in id, title, content or createTime counts as a change.
        return oldItem?.id == newItem?.id
                && oldItem?.title == newItem?.title
                && oldItem?.content == newItem?.content
                && oldItem?.createTime == newItem?.createTime
    }

    override fun areItemsTheSame(
        oldItem: QuestionInfo?,
        newItem: QuestionInfo?
    ): Boolean {
        // Items match only when all four compared fields match, so an edited question is treated
        // as a different item rather than an updated one.
        return areContentsTheSame(oldItem, newItem)
    }
}
