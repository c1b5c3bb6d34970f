/*
 * Binds FileInfo items to preview cells and keeps a shared LiveData selection in step with taps.
 * Each bind loads the preview from the file path and shows a duration label only for VideoInfo
 * items. It marks the cell selected when the current list already holds the file. A tap that would
 * add a file first asks FileSelectionRules whether it may be chosen, given the cloud names, the
 * space left and the current selection; removing a file never asks. The cell toggles before the
 * LiveData is updated, so the cell and the list end up matching.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import java.io.File

/**
 * Grid of the phone's images and videos; tapping a cell adds it to or removes it from
 * [selection]. [remainSize] is the space left in cloud storage, [uploadedNames] the names already
 * there.
 */
class MediaFileAdapter(
    private val remainSize: Long,
    private val uploadedNames: ArrayList<String>?,
    private val selection: MutableLiveData<List<FileInfo>>?
) : HeaderFooterRecyclerAdapter<MediaFileAdapter.MediaViewHolder, FileInfo>() {

    override fun getContentItemViewType(position: Int): Int = 0

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder =
        MediaViewHolder(MediaFileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindContentViewHolder(holder: MediaViewHolder, position: Int, payloads: List<Any>?) {
        holder.bind(contents[toContentPosition(position)])
    }

    override fun setContents(list: List<FileInfo>) {
        super.setContents(list)
        notifyDataSetChanged()
    }

    inner class MediaViewHolder(private val binding: MediaFileItemBinding) : BaseViewHolder(binding.root) {
        fun bind(file: FileInfo) {
            // A null filePath becomes an empty path instead of failing here.
            FileDownloaderFacade.httpLoader.load(binding.root.context, binding.preview, ImageRequestOptions(File(file.filePath.orEmpty())))
            val duration = (file as? VideoInfo)?.duration
            binding.duration.visibility = if (duration != null) View.VISIBLE else View.GONE
            binding.duration.text = duration?.let { DateUtils.formatMinuteSecond(it) }
            setSelectedState(selection?.value?.contains(file) == true)
            setOnClickListener {
                val add = !isSelected()
                if (add && !FileSelectionRules.canSelect(file, uploadedNames, remainSize, selection?.value)) {
                    return@setOnClickListener
                }
                toggle()
                FileSelectionRules.toggle(selection, file, add)
            }
        }
    }
}
