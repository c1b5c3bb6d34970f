/*
 * Shows APK entries in a list and lets the user pick them into a selection list shared through
 * LiveData. A click on an unselected row runs a chain of checks (name present and not already
 * uploaded, enough space left, size limit, selection limit, name length), and only if all of them
 * pass does it add the item, flip the row and publish the list again. A click on a selected row
 * removes the item. Each bind restores the row's selected look from that list and loads its icon
 * inside the lifecycle scope.
 */
package com.zy16163.cloudphone.plugin.filemanager.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleCoroutineScope

import com.zy16163.cloudphone.common.ApkFileItemBinding
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.FileSizeFormatter
import com.zy16163.cloudphone.common.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.common.ViewTypes
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.getSize
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo

/**
 * mRemainSize caps the combined fileSize of the selection, and file names listed in
 * mHasUploadArray cannot be picked.
 */
class ApkFileAdapter(
        private val scope: LifecycleCoroutineScope,
        private val previewItemCount: Int,
        private val mRemainSize: Long,
        private val mHasUploadArray: ArrayList<String>?,
        private val mSelectFileInfo: MutableValueLiveData<MutableList<FileInfo>>?) : HeaderFooterRecyclerAdapter<ApkFileAdapter.ApkItemViewHolder, ApkInfo>() {
    private var selectMode: Boolean = false

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ApkItemViewHolder {
        return ApkItemViewHolder(ApkFileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        // For example, with previewItemCount 3 and 10 items the count is 3, and with only 2 items
        // it is 2.
        return if (selectMode) {
            super.getItemCount()
        } else {
            // outside select mode only a preview of the list is shown
            previewItemCount.coerceAtMost(super.getItemCount())
        }
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    fun setSelectMode(m: Boolean) {
        this.selectMode = m
    }

    override fun onBindContentViewHolder(holder: ApkItemViewHolder, position: Int, payloads: List<Any>?) {
        val item = contents[position]
        holder.bind(item)
        holder.binding.itemLayout.setOnClickListener {
            if (!holder.itemView.isSelected) {
                // A null name is rejected here, so the later name-length check never sees a null
                // value.
                if (item.fileName == null || mHasUploadArray != null && mHasUploadArray.contains(item.fileName)) {
                    ToastUtils.showToast(StringRes.fileCannotSelect)
                    return@setOnClickListener
                }
                // Counts the items already selected: with 1000 remaining, 600 selected and a 500
                // item, 1100 > 1000, so the click is rejected.
                if (getSelectedSize() + item.fileSize > mRemainSize) {
                    ToastUtils.showToast(StringRes.storageNotEnough)
                    return@setOnClickListener
                }
                // 2.4 GiB single-file limit
                if (item.fileSize > 2.5769803776E9) {
                    ToastUtils.showToastText(StringRes.fileTooLarge.getStringFormatted(FileSizeFormatter.formatSize(2576980377L, 1)))
                    return@setOnClickListener
                }
                val selectedSize = mSelectFileInfo?.value?.let { it.getSize() }
                // Selection is blocked at 10, the same figure shown in the limit message.
                if (selectedSize != null && selectedSize >= 10) {
                    ToastUtils.showToastText(StringRes.selectCountLimit.getStringFormatted(10))
                    return@setOnClickListener
                }
                val nameLen = item.fileName?.length?.let { it.intOrZero() }
                // The non-null assertion cannot fail, because a null fileName already returned
                // above.
                if (nameLen!! > 100) {
                    ToastUtils.showToast(StringRes.fileNameTooLong)
                    return@setOnClickListener
                }
                mSelectFileInfo?.value?.add(item)
                holder.toggle()
                // add() changes the list in place, which LiveData does not notice, so setting the
                // same list again is what notifies observers.
                mSelectFileInfo?.setValue(mSelectFileInfo?.value)
            } else {
                mSelectFileInfo?.value?.remove(item)
                holder.toggle()
                mSelectFileInfo?.setValue(mSelectFileInfo?.value)
            }
        }
        // Rows are recycled, so the selected look is set again from the shared list on every bind
        // and not kept in the holder.
        holder.setSelectedState(mSelectFileInfo?.value?.contains(item) == true)
    }

    override fun getContentItemViewType(position: Int): Int {
        return ViewTypes.apkFile
    }

    /**
     * Adds up fileSize over the current selection and returns 0 when there is no list.
     */
    private fun getSelectedSize(): Long {
        var size = 0L
        mSelectFileInfo?.value?.forEach {
            size += it.fileSize
        }
        return size
    }

    inner class ApkItemViewHolder(val binding: ApkFileItemBinding) : BaseViewHolder(binding.root) {
        private var apkInfo: ApkInfo? = null

        fun bind(newData: ApkInfo) {
            apkInfo = newData
            refreshUi()
        }

        private fun refreshUi() {
            apkInfo?.let {
                binding.appName.text = it.appName
                binding.fileSize.text = it.sizeReadableString

                // The icon is loaded in a coroutine tied to the lifecycle scope. When it comes
                // back null, the placeholder icon is shown.
                scope.launchWhenCreated {
                    val icon = it.getIcon()
                    if (icon == null) {
                        binding.defaultIcon.visibility = View.VISIBLE
                    } else {
                        binding.defaultIcon.visibility = View.GONE
                        binding.appIcon.setImageDrawable(icon)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ApkFileAdapter"
    }
}
