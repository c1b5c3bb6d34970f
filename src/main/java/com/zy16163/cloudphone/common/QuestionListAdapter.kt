/*
 * Binds QuestionInfo items into ItemQuestionBinding rows inside a header/footer adapter. Every
 * content row has the same view type, and each adapter position is turned into a content index
 * before the list is read.
 */
package com.zy16163.cloudphone.common

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zy16163.cloudphone.api.feedback.data.QuestionInfo
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter

/**
 * Rows of the help list: each question's title with its answer below.
 */
class QuestionListAdapter :
    HeaderFooterRecyclerAdapter<QuestionListAdapter.QuestionViewHolder, QuestionInfo>() {

    class QuestionViewHolder(val viewBinding: ItemQuestionBinding) : BaseViewHolder(viewBinding.root)

    /**
     * A single view type lets any question row be recycled for any other.
     */
    override fun getContentItemViewType(position: Int): Int = 0

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        return QuestionViewHolder(ItemQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * position is an adapter position; toContentPosition turns it into the index into contents
     * before the lookup.
     */
    override fun onBindContentViewHolder(viewHolder: QuestionViewHolder, position: Int, payloads: List<Any>?) {
        val question = contents[toContentPosition(position)]
        viewHolder.viewBinding.questionTitle.text = question.title
        viewHolder.viewBinding.questionContent.text = question.content
    }
}
