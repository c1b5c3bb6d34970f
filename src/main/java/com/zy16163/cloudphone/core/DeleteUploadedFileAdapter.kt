/*
 * Shows a list of uploaded files as selectable rows and keeps the chosen rows in a shared LiveData
 * list. onCreateContentViewHolder inflates one item layout for every content position, and
 * onBindContentViewHolder passes each FileState to bind. bind fills the row according to the file
 * kind (video, image, APK or other), then sets a click handler that toggles the row and publishes
 * a fresh copy of the selection. A row's selected look is re-derived from that LiveData on every
 * bind, so recycled views follow the shared list rather than keeping their earlier state.
 */
package com.zy16163.cloudphone.core

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import android.view.View
import android.view.ViewGroup
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.ImageInfo
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import com.zy16163.cloudphone.plugin.filemanager.adapter.FileManagerAdapter.FileState

/**
 * selectedFiles is the selection shared with the caller and is nullable; when it is null, a click
 * still toggles the row but no list is published, and every row binds as unselected.
 */
class DeleteUploadedFileAdapter(val selectedFiles: MutableValueLiveData<List<FileState>>?) :
    HeaderFooterRecyclerAdapter<DeleteUploadedFileAdapter.DeleteFileViewHolder, FileState>() {

    /**
     * Holds one row's binding. Each bind overwrites every field and visibility the row uses, so no
     * state carries over from the previous item.
     */
    inner class DeleteFileViewHolder(val _binding: DeleteFileItemBinding) :
        BaseViewHolder(_binding.root) {
        private var currentItem: FileState? = null
        private fun bindFileInfo(fileState: FileState) {
            // Every branch sets the visibility of each optional view (duration, package, version,
            // info, divider, preview, icon). A recycled row that last showed another kind of file
            // therefore cannot keep that kind's layout.
            when (fileState.fileInfo) {
                is VideoInfo -> {
                    _binding.previewCard.cornerRadius = 0f
                    _binding.nameView.setEllipsize(
                        TextUtils.TruncateAt.MIDDLE
                    )
                    _binding.durationView.visibility = View.VISIBLE
                    _binding.packageNameView.visibility = View.GONE
                    _binding.versionView.visibility = View.GONE
                    _binding.infoLayout.visibility = View.VISIBLE
                    _binding.divider.visibility = View.GONE
                    _binding.previewBackground.visibility = View.VISIBLE
                    _binding.previewBackground.setBackground(DrawableIds.preview_bg_default.getDrawableWithContext())
                    _binding.previewView.visibility = View.VISIBLE
                    _binding.iconView.setImageDrawable(DrawableIds.ic_media_file.getDrawableWithContext())
                    _binding.iconView.visibility = View.VISIBLE
                    (fileState.fileInfo as? VideoInfo)?.apply {
                        _binding.nameView.text = fileName
                        // A size of zero hides the size text instead of showing a readable "0"
                        // string. The same rule applies in every branch.
                        if (fileState.fileInfo.fileSize == 0L) {
                            _binding.sizeView.visibility = View.GONE
                        } else {
                            _binding.sizeView.visibility = View.VISIBLE
                            _binding.sizeView.text = fileState.fileInfo.sizeReadableString
                        }
                        // When duration is null, the text becomes null and the duration view stays
                        // visible but empty.
                        _binding.durationView.text = duration?.toLong()?.run {
                            DateUtils.formatMinuteSecond(this)
                        }
                        // If source is 1, the preview comes from fileState.previewUrl; for any
                        // other source it comes from the file's own path.
                        var previewUrl: String?
                        if (fileState.source == 1) {
                            previewUrl = fileState.previewUrl
                        } else {
                            previewUrl = filePath
                        }
                        // The loader draws into previewView. Only a successful load replaces the
                        // default preview background with the loaded one.
                        FileDownloaderFacade.httpLoader.load(
                            _binding.previewView.getContext(),
                            _binding.previewView,
                            ImageRequestOptions(previewUrl).apply {
                                requestListener = object : ImageLoadListener<Drawable> {
                                    // On failure the default background set earlier stays in
                                    // place. The listener returns false, just as onResourceReady
                                    // does.
                                    override fun onLoadFailed(e: Exception?, model: Any?): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable, model: Any?,
                                    ): Boolean {
                                        _binding.previewBackground.setBackground(DrawableIds.preview_bg_loaded.getDrawableWithContext())
                                        return false
                                    }
                                }
                            })
                    }
                }

                is ImageInfo -> {
                    _binding.previewCard.cornerRadius = 0f
                    _binding.nameView.setEllipsize(
                        TextUtils.TruncateAt.MIDDLE
                    )
                    _binding.durationView.visibility = View.GONE
                    _binding.packageNameView.visibility = View.GONE
                    _binding.versionView.visibility = View.GONE
                    _binding.infoLayout.visibility = View.VISIBLE
                    _binding.divider.visibility = View.GONE
                    _binding.previewView.visibility = View.VISIBLE
                    _binding.previewBackground.visibility = View.VISIBLE
                    _binding.previewBackground.setBackground(DrawableIds.preview_bg_default.getDrawableWithContext())
                    _binding.iconView.visibility = View.VISIBLE
                    _binding.iconView.setImageDrawable(DrawableIds.ic_media_file.getDrawableWithContext())
                    // Same flow as the video branch, minus the duration: the preview is chosen by
                    // source and the background changes only when loading succeeds.
                    val imageInfo = fileState.fileInfo as? ImageInfo
                    imageInfo?.apply {
                        _binding.nameView.text = fileName
                        if (fileState.fileInfo.fileSize == 0L) {
                            _binding.sizeView.visibility = View.GONE
                        } else {
                            _binding.sizeView.visibility = View.VISIBLE
                            _binding.sizeView.text = fileState.fileInfo.sizeReadableString
                        }
                        var previewUrl: String?
                        if (fileState.source == 1) {
                            previewUrl = fileState.previewUrl
                        } else {
                            previewUrl = filePath
                        }
                        FileDownloaderFacade.httpLoader.load(
                            _binding.previewView.getContext(),
                            _binding.previewView,
                            ImageRequestOptions(previewUrl).apply {
                                requestListener = object : ImageLoadListener<Drawable> {
                                    override fun onLoadFailed(e: Exception?, model: Any?): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable, model: Any?,
                                    ): Boolean {
                                        _binding.previewBackground.setBackground(DrawableIds.preview_bg_loaded.getDrawableWithContext())
                                        return false
                                    }
                                }
                            }
                        )
                    }
                }

                is ApkInfo -> {
                    // APK rows use 10dp rounded preview corners and cut long names at the end,
                    // while media rows use square corners and cut in the middle.
                    _binding.previewCard.cornerRadius = 10.dp.toFloat()
                    _binding.nameView.setEllipsize(
                        TextUtils.TruncateAt.END
                    )
                    _binding.durationView.visibility = View.GONE
                    _binding.packageNameView.visibility = View.VISIBLE
                    _binding.versionView.visibility = View.VISIBLE
                    _binding.infoLayout.visibility = View.VISIBLE
                    _binding.divider.visibility = View.VISIBLE
                    _binding.previewBackground.visibility = View.VISIBLE
                    _binding.previewBackground.setBackground(DrawableIds.preview_bg_default.getDrawableWithContext())
                    _binding.previewView.visibility = View.VISIBLE
                    _binding.iconView.visibility = View.VISIBLE
                    _binding.iconView.setImageDrawable(DrawableIds.ic_apk_file.getDrawableWithContext())
                    val apkInfo = fileState.fileInfo as? ApkInfo
                    apkInfo?.apply {
                        // A null or blank appName falls back to the file name. For example,
                        // appName "  " with fileName "a.apk" shows "a.apk".
                        _binding.nameView.text =
                            if (appName.isNullOrBlank()) fileName else appName
                        _binding.packageNameView.text = packageName
                        _binding.versionView.text = versionName
                        if (fileSize == 0L) {
                            _binding.sizeView.visibility = View.GONE
                        } else {
                            _binding.sizeView.visibility = View.VISIBLE
                            _binding.sizeView.text = sizeReadableString
                        }
                        // Visibility is decided from the text just placed in the view, so a null
                        // or blank package name or version hides that line.
                        val packageName = _binding.packageNameView.text
                        if (packageName.isNullOrBlank()) {
                            _binding.packageNameView.visibility = View.GONE
                        } else {
                            _binding.packageNameView.visibility = View.VISIBLE
                        }
                        val versionName = _binding.versionView.text
                        if (versionName.isNullOrBlank()) {
                            _binding.versionView.visibility = View.GONE
                        } else {
                            _binding.versionView.visibility = View.VISIBLE
                        }
                        // APK rows show only the icon over the background and never the image
                        // preview, even though it was made visible above.
                        _binding.previewView.visibility = View.GONE
                    }
                }

                else -> {
                    // Fallback for any other file kind: it shows a generic icon, no preview, and
                    // only name and size.
                    _binding.previewCard.cornerRadius = 10.dp.toFloat()
                    _binding.nameView.setEllipsize(
                        TextUtils.TruncateAt.MIDDLE
                    )
                    _binding.durationView.visibility = View.GONE
                    _binding.packageNameView.visibility = View.GONE
                    _binding.infoLayout.visibility = View.VISIBLE
                    _binding.versionView.visibility = View.GONE
                    _binding.divider.visibility = View.GONE
                    _binding.previewBackground.visibility = View.VISIBLE
                    _binding.previewBackground.setBackground(DrawableIds.preview_bg_default.getDrawableWithContext())
                    _binding.previewView.visibility = View.GONE
                    _binding.iconView.visibility = View.VISIBLE
                    _binding.iconView.setImageDrawable(DrawableIds.ic_other_file.getDrawableWithContext())
                    _binding.nameView.text = fileState.fileInfo.fileName
                    if (fileState.fileInfo.fileSize == 0L) {
                        _binding.sizeView.visibility = View.GONE
                    } else {
                        _binding.sizeView.visibility = View.VISIBLE
                        _binding.sizeView.text = fileState.fileInfo.sizeReadableString
                    }
                }
            }

            // This runs after every branch and decides the divider's final state, overriding what
            // the branch set. For example, an APK with size "2 MB" and version "1.0" shows the
            // divider, while a zero-size APK or any video or image hides it.
            if (_binding.sizeView.visibility == View.VISIBLE && _binding.versionView.visibility == View.VISIBLE) {
                _binding.divider.setVisibility(View.VISIBLE)
            } else {
                _binding.divider.setVisibility(View.GONE)
            }
        }

        /**
         * Each call fills the row, then replaces the click listener, then restores the selected
         * look, so a recycled holder acts only on its newest item.
         */
        fun bind(fileState: FileState) {
            currentItem = fileState
            bindFileInfo(fileState)
            _binding.root.setOnClickListener {
                // The selected state is read before toggle() runs, so selectedCurrent holds the
                // state from before the click.
                val selectedCurrent = itemView.isSelected
                toggle()
                // list is read before the let block; a null LiveData value is treated as an empty
                // selection.
                val list = selectedFiles?.value
                selectedFiles?.let { files ->
                    val newList = ArrayList<FileState>()
                    if (list != null) {
                        newList.addAll(list)
                    }
                    // Starting from [A]: clicking an unselected B gives [A, B], and clicking the
                    // selected A then gives [B]. remove drops only the first equal entry.
                    if (!selectedCurrent) {
                        newList.add(fileState)
                    } else {
                        newList.remove(fileState)
                    }
                    // Setting value publishes synchronously; the click listener runs on the main
                    // thread, as MutableLiveData requires.
                    files.value = newList
                }
            }
            // Membership uses FileState equality. A null LiveData or a null value counts as not
            // selected.
            val currentSelected = selectedFiles?.value?.contains(fileState) == true
            setSelectedState(currentSelected)
        }
    }

    /**
     * Every content position reports the same layout id, so all content rows share one view type.
     */
    override fun getContentItemViewType(position: Int): Int {
        return LayoutIds5.delete_file_item
    }

    /**
     * viewType is ignored because only one content layout exists. The binding is inflated without
     * being attached to the parent.
     */
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeleteFileViewHolder {
        var binding = DeleteFileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DeleteFileViewHolder(binding)
    }

    /**
     * Payloads are ignored; each bind redraws the whole row from contents at that position.
     */
    override fun onBindContentViewHolder(
        viewHolder: DeleteFileViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        viewHolder.bind(contents.get(position))
    }

    companion object {
        private const val TAG = "DeleteUploadedFileAdapter"
    }
}
