/*
 * Binds intro items with a single selection and reports each new selection through a callback.
 * selectedPosition holds a content index with headers excluded, and starts at -1 for none. A row
 * click or selectItem goes through updateSelection, which refreshes the old and new rows so bind
 * can redraw their selected state, then invokes the callback. getSelectedInfo reads the same index
 * and returns null while no valid item is selected.
 */
package com.zy16163.cloudphone.plugin.guide.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.core.ViewBinding
import com.zy16163.cloudphone.core.ViewTypes2
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.resource.data.NewUserIntroInfo

class NewUserIntroAdapter(private var onItemSelected: ((NewUserIntroInfo) -> Unit)?) :
    HeaderFooterRecyclerAdapter<NewUserIntroAdapter.NewUserIntroViewHolder, NewUserIntroInfo>() {

    inner class NewUserIntroViewHolder(private val viewBinding: ViewBinding) : RecyclerView.ViewHolder(viewBinding.root) {

        fun bind(contentPosition: Int) {
            // getOrNull makes an out-of-range content position bind nothing.
            val info = contents.getOrNull(contentPosition) ?: return

            FileDownloaderFacade.httpLoader.loadImage(viewBinding.imageView.context, viewBinding.imageView, info.imageUrl)
            // The divider's selected state marks the chosen row.
            viewBinding.dividerView.isSelected = contentPosition == selectedPosition
            viewBinding.root.setOnClickFastListener {
                // The listener captures the content position from this bind; a later bind of the
                // holder replaces it.
                updateSelection(contentPosition)
            }
        }
    }

    private var selectedPosition = -1
    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): NewUserIntroViewHolder {
        val binding = ViewBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return NewUserIntroViewHolder(binding)
    }

    override fun getContentItemViewType(position: Int): Int {
        return ViewTypes2.item_new_user_intro
    }

    override fun onBindContentViewHolder(
        viewHolder: NewUserIntroViewHolder,
        position: Int,
        payloads: List<Any>?,
    ) {
        // Adapter positions include headers, so they are converted to content indices before
        // binding.
        viewHolder.bind(toContentPosition(position))
    }

    fun selectItem(position: Int) {
        updateSelection(position)
    }

    private fun updateSelection(newSelectedPosition: Int) {
        // Reselecting the current row returns early, so the callback does not fire again.
        if (newSelectedPosition == selectedPosition) return
        contents.getOrNull(selectedPosition)?.let {
            notifyContentItemChanged(selectedPosition)
        }
        selectedPosition = newSelectedPosition
        // An out-of-range index is still stored: selectItem(5) with 3 items removes the highlight
        // and leaves getSelectedInfo null without invoking the callback.
        contents.getOrNull(selectedPosition)?.let {
            notifyContentItemChanged(selectedPosition)
            onItemSelected?.invoke(it)
        }
    }

    fun getSelectedInfo(): NewUserIntroInfo? = contents.getOrNull(selectedPosition)
}
