/*
 * Shows a list of help questions with a button that opens the feedback form. A
 * QuestionListPresenter fills the adapter, and a ListLoadCallback ties its loading results to the
 * loader layout and the list. The callback is wired and the presenter attached before the first
 * refresh is requested.
 */
package com.zy16163.cloudphone.plugin.mine.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.common.ActivityHelpAndFeedbackBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.common.QuestionListAdapter
import com.zy16163.cloudphone.common.ResourceUtils
import com.zy16163.cloudphone.common.StringRes
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.plugin.mine.presenter.QuestionListPresenter

class HelpAndFeedBackActivity : BaseActivity() {

    private lateinit var viewBinding: ActivityHelpAndFeedbackBinding

    private lateinit var questionListAdapter: QuestionListAdapter

    private val TAG = "HelpAndFeedBackActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTitleBar()?.setTitle(ResourceUtils.getString(StringRes.helpAndFeedbackTitle))
        viewBinding = ActivityHelpAndFeedbackBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        questionListAdapter = QuestionListAdapter()
        val questionListPresenter = QuestionListPresenter(questionListAdapter)

        viewBinding.questionList.apply {
            // Item change animations are turned off for this list.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@HelpAndFeedBackActivity)
            setAdapter(questionListAdapter)
            // The list asks the presenter whether a refresh is already running.
            setOnRefreshChecker { questionListPresenter.isRefreshing }
        }

        viewBinding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        viewBinding.loaderLayout.setEmptyView(
            LoaderLayout.EmptyView(this).apply {
                // Text shown when the question list comes back empty.
                setDescText("帮助列表为空")
            }
        )
        // Retry from the error view starts a fresh load through the same presenter.
        viewBinding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this)).setRetryCallback {
            questionListPresenter.refresh()
        }
        viewBinding.feedbackButton.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        questionListPresenter.setListener(
            ListLoadCallback(loaderLayout = viewBinding.loaderLayout, recyclerView = viewBinding.questionList)
        )
        questionListPresenter.attach(this)
        questionListPresenter.refresh()
    }

}
