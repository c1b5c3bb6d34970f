package com.zy16163.cloudphone.plugin.filemanager.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleCoroutineScope

import com.zy16163.cloudphone.common.ApkFileItemBinding
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import com.zy16163.cloudphone.common.MutableValueLiveData
import com.zy16163.cloudphone.common.SizeFormatter
import com.zy16163.cloudphone.common.StringRes
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.common.ViewTypes
import com.zy16163.cloudphone.common.getStringFormatted
import com.zy16163.cloudphone.common.intOrZero
import com.zy16163.cloudphone.common.sizeOrZero
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo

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
        // In select mode every item is listed. Otherwise at most previewItemCount items are shown,
        // or fewer if the list is shorter.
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

    override fun onBindViewHolder(holder: ApkItemViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = contentList[position]
        holder.bind(item)
        // Checks run in a fixed order and each stops at the first failure, so only one message
        // shows and nothing is added to the selection.
        holder.binding.itemLayout.setOnClickListener {
            if (!holder.itemView.isSelected) {
                if (item.fileName == null || mHasUploadArray != null && mHasUploadArray.contains(item.fileName)) {
                    ToastUtils.show(StringRes.fileCannotSelect)
                    return@setOnClickListener
                }
                // The running total of already selected files plus this one must fit in the
                // remaining space. For example, with 900 bytes remaining and 600 selected, a
                // 400-byte file is refused.
                if (getSelectedSize() + item.fileSize > mRemainSize) {
                    ToastUtils.show(StringRes.storageNotEnough)
                    return@setOnClickListener
                }
                // 2.4 GiB single-file limit
                if (item.fileSize > 2.5769803776E9) {
                    ToastUtils.showText(getStringFormatted(StringRes.fileTooLarge, SizeFormatter.formatSize(2576980377L, 1)))
                    return@setOnClickListener
                }
                val selectedSize = mSelectFileInfo?.value?.let { sizeOrZero(it) }
                // At most 10 files can be selected at once; the tenth is still allowed and the
                // eleventh is refused.
                if (selectedSize!! >= 10) {
                    ToastUtils.showText(getStringFormatted(StringRes.selectCountLimit, 10))
                    return@setOnClickListener
                }
                val nameLen = item.fileName?.length?.let { intOrZero(it) }
                if (nameLen!! > 100) {
                    ToastUtils.show(StringRes.fileNameTooLong)
                    return@setOnClickListener
                }
                mSelectFileInfo?.value?.add(item)
                holder.updateSelected()
                // The same list is mutated in place and then passed back through p so that
                // observers of the selection are notified of the change.
                mSelectFileInfo?.p(mSelectFileInfo?.value)
            } else {
                mSelectFileInfo?.value?.remove(item)
                holder.updateSelected()
                mSelectFileInfo?.p(mSelectFileInfo?.value)
            }
        }
        // Holders are reused across positions, so the selected state is reset on every bind from
        // the shared selection list rather than kept in the view.
        holder.setItemSelected(mSelectFileInfo?.value?.contains(item) == true)
    }

    override fun getContentItemViewType(position: Int): Int {
        return ViewTypes.apkFile
    }

    /**
     * Sums the fileSize of every selected item; this is 0 when there is no selection list.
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

                // The icon is fetched inside the lifecycle scope, and the views are updated once
                // it returns.
                scope.c {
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
