/*
 * Renders a file manager list as a multi-type adapter with four row kinds: plain file rows,
 * selected file rows, a storage usage row and an upload state header. The init block maps each
 * type constant to a delegate that inflates a binding and hands the bound item to its view holder.
 * A file row first gets its background from the selection flag, then its title, size and thumbnail
 * layout from the concrete FileInfo subtype, then an action button from the upload status. Clicks
 * on that button are passed back through actionListener. The usage row turns a stored size into a
 * progress value and a highlighted sentence, and the header row switches its message and list
 * visibility on a Boolean.
 */
package com.zy16163.cloudphone.plugin.filemanager.adapter

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.ImageInfo
import com.zy16163.cloudphone.api.filemanager.data.UploadStatus
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import com.zy16163.cloudphone.core.BaseViewHolder
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.FileManagerItemBinding
import com.zy16163.cloudphone.core.FileManagerUploadStateBinding
import com.zy16163.cloudphone.core.FileManagerUsageBinding
import com.zy16163.cloudphone.core.ImageLoadListener
import com.zy16163.cloudphone.core.ImageRequestOptions
import com.zy16163.cloudphone.core.ItemDelegate
import com.zy16163.cloudphone.core.MultiTypeAdapter
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.highlightSpans
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import java.math.RoundingMode
import java.text.DecimalFormat

class FileManagerAdapter : MultiTypeAdapter() {

    /**
     * Keys passed to registerDelegate. TYPE_DATA and TYPE_USED both bind FileState with the same
     * layout and differ only in the selected background. TYPE_USAGE binds a Long and
     * TYPE_UPLOAD_STATE binds a Boolean.
     */
    companion object {
        const val TYPE_DATA = 0
        const val TYPE_USED = 1
        const val TYPE_USAGE = 2
        const val TYPE_UPLOAD_STATE = 3
    }

    /**
     * Receives the row's FileState when its action button is clicked; while this is null, clicks
     * do nothing. The click lambda reads this property at click time, so a listener set after rows
     * are bound still takes effect.
     */
    var actionListener: ((FileState) -> Unit)? = null

    /**
     * status drives the action button and source picks where a thumbnail comes from (1 means
     * previewUrl, anything else means the local filePath). status and previewUrl are mutable, but
     * a changed value shows only after the row is bound again.
     */
    class FileState(
        val fileInfo: FileInfo,
        val source: Int = 0,
        var status: UploadStatus? = null,
        var previewUrl: String? = null,
    )

    init {
        /**
         * Unselected file rows. The payloads are ignored, so any partial update rebinds the whole
         * row.
         */
        registerDelegate(TYPE_DATA, object : ItemDelegate<FileItemViewHolder, FileState>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileItemViewHolder {
                return FileItemViewHolder(FileManagerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }

            override fun onBindViewHolder(
                viewHolder: FileItemViewHolder,
                position: Int,
                viewType: Int,
                fileStateInfo: FileState,
                payloads: MutableList<Any?>,
            ) {
                viewHolder.bind(fileStateInfo, false)
            }

        })

        /**
         * Same layout and holder as TYPE_DATA; the only difference is that isSelected is true,
         * which swaps in the selected background.
         */
        registerDelegate(TYPE_USED, object : ItemDelegate<FileItemViewHolder, FileState>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileItemViewHolder {
                return FileItemViewHolder(FileManagerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }

            override fun onBindViewHolder(
                viewHolder: FileItemViewHolder,
                position: Int,
                viewType: Int,
                fileStateInfo: FileState,
                payloads: MutableList<Any?>,
            ) {
                viewHolder.bind(fileStateInfo, true)
            }

        })

        /**
         * These two delegates are nested rather than inner classes because they use no adapter
         * state.
         */
        registerDelegate(TYPE_USAGE, UsageDelegate())
        registerDelegate(TYPE_UPLOAD_STATE, UploadStateDelegate())
    }

    /**
     * Declared inner so the click handler can reach the adapter's actionListener.
     */
    inner class FileItemViewHolder(val viewBinding: FileManagerItemBinding) : BaseViewHolder(viewBinding.root) {
        /**
         * Last bound state. bindSelection reads this field instead of taking a parameter, so bind
         * must assign it before calling bindSelection.
         */
        private var fileState: FileState? = null

        fun bind(data: FileState, isSelected: Boolean) {
            fileState = data
            bindSelection(isSelected)
        }

        private fun bindSelection(isSelected: Boolean) {
            // The background is set on every bind because a recycled holder may have been showing
            // the other selection state.
            viewBinding.root.background = if (isSelected) {
                R.drawable.cp_file_manager_item_selected_bg.getDrawableWithContext()
            } else {
                R.drawable.cp_file_manager_item_normal_bg.getDrawableWithContext()
            }
            (fileState)?.let {
                bindFileInfo(it)
                bindActionButton(it)
            }
        }

        /**
         * Only DownloadSuccess (for any file) and InstallSuccess (for non-APK files) leave the
         * button enabled with the info text color. Every other shown state is disabled with the
         * primary text color, and a null status hides the button.
         */
        private fun bindActionButton(fileState: FileState) {
            when (fileState.status) {
                // An installed APK shows a disabled label, while any other file with the same
                // status gets an enabled push action instead.
                UploadStatus.InstallSuccess -> {
                    if (fileState.fileInfo is ApkInfo) {
                        viewBinding.actionBtn.apply {
                            visibility = View.VISIBLE
                            isEnabled = false
                            setTextColor(R.color.cp_file_manager_primary_text.getColor2())
                            text = "已安装"
                        }
                    } else {
                        viewBinding.actionBtn.apply {
                            visibility = View.VISIBLE
                            isEnabled = true
                            setTextColor(R.color.cp_file_manager_info_text_color.getColor2())
                            text = "推送"
                        }
                    }
                }

                UploadStatus.DownloadSuccess -> {
                    // After a download, an APK offers install and any other file offers push; both
                    // options are enabled.
                    if (fileState.fileInfo is ApkInfo) {
                        viewBinding.actionBtn.apply {
                            visibility = View.VISIBLE
                            isEnabled = true
                            setTextColor(R.color.cp_file_manager_info_text_color.getColor2())
                            text = "安装"
                        }
                    } else {
                        viewBinding.actionBtn.apply {
                            visibility = View.VISIBLE
                            isEnabled = true
                            setTextColor(R.color.cp_file_manager_info_text_color.getColor2())
                            text = "推送"
                        }
                    }
                }

                // The three failure statuses share one disabled failure label.
                UploadStatus.DownloadFail, UploadStatus.UploadFail, UploadStatus.NotifyFail -> {
                    viewBinding.actionBtn.apply {
                        visibility = View.VISIBLE
                        isEnabled = false
                        setTextColor(R.color.cp_file_manager_primary_text.getColor2())
                        text = "上传失败"
                    }
                }

                UploadStatus.Checking -> {
                    viewBinding.actionBtn.apply {
                        visibility = View.VISIBLE
                        isEnabled = false
                        setTextColor(R.color.cp_file_manager_primary_text.getColor2())
                        text = "读取中..."
                    }
                }

                UploadStatus.UploadSuccess, UploadStatus.NotifySuccess -> {
                    viewBinding.actionBtn.apply {
                        visibility = View.VISIBLE
                        isEnabled = false
                        setTextColor(R.color.cp_file_manager_primary_text.getColor2())
                        text = "待同步..."
                    }
                }

                // One branch serves both transfer states, and the label is picked by checking the
                // status again.
                UploadStatus.Downloading, UploadStatus.Uploading -> {
                    viewBinding.actionBtn.apply {
                        visibility = View.VISIBLE
                        isEnabled = false
                        setTextColor(R.color.cp_file_manager_primary_text.getColor2())
                        text = if (fileState.status == UploadStatus.Downloading) {
                            "同步中..."
                        } else {
                            "上传中..."
                        }
                    }
                }

                // No status means nothing has happened for this file yet, so the button takes no
                // space.
                null -> {
                    viewBinding.actionBtn.visibility = View.GONE
                }

                else -> {
                    viewBinding.actionBtn.apply {
                        visibility = View.VISIBLE
                        isEnabled = false
                        setTextColor(R.color.cp_file_manager_primary_text.getColor2())
                        text = "上传中..."
                    }
                }
            }
            // The listener is replaced on every bind and captures this call's fileState, so a
            // recycled holder reports the file it currently shows.
            viewBinding.actionBtn.setOnClickFastListener {
                actionListener?.invoke(fileState)
            }
        }

        /**
         * Because a holder can be rebound with a different kind of file, each branch sets the
         * visibility and style of every view it depends on instead of relying on the layout
         * defaults. The divider is finally recomputed after the branch.
         */
        private fun bindFileInfo(fileState: FileState) {
            // Dispatches on the runtime type of fileInfo, and any subtype not matched here uses
            // the generic file branch.
            when (val info = fileState.fileInfo) {

                is VideoInfo -> {
                    //thumbnail css
                    viewBinding.thumbnailCard.cornerRadius = 0f
                    viewBinding.titleText.ellipsize = TextUtils.TruncateAt.MIDDLE
                    viewBinding.durationText.isVisible = true
                    //packageName and version css
                    viewBinding.packageText.isVisible = false
                    viewBinding.versionText.isVisible = false
                    //info 容器
                    viewBinding.rowInfo.isVisible = true
                    viewBinding.dividerView.isVisible = false
                    //缩略图边框背景
                    viewBinding.iconBg.isVisible = true
                    viewBinding.iconBg.background = R.drawable.cp_file_manager_video_thumbnail_nothing_bg.getDrawableWithContext()
                    //缩略图
                    viewBinding.thumbnailView.isVisible = true
                    //图标
                    viewBinding.iconView.setImageDrawable(R.drawable.cp_file_manager_video_thumbnail_nothing.getDrawableWithContext())
                    viewBinding.iconView.isVisible = true

                    //data
                    val videoInfo = fileState.fileInfo as? VideoInfo
                    videoInfo?.let {
                        viewBinding.titleText.text = it.fileName
                        //size
                        if (fileState.fileInfo.fileSize == 0L) {
                            viewBinding.sizeText.isVisible = false
                        } else {
                            viewBinding.sizeText.isVisible = true
                            viewBinding.sizeText.text = fileState.fileInfo.sizeReadableString
                        }
                        // A null duration sets the text to null, leaving the duration view visible
                        // but empty.
                        viewBinding.durationText.text = videoInfo.duration?.let {
                            DateUtils.formatMinuteSecond(it.toLong())
                        }
                        // source 1 loads the preview url, otherwise the local path
                        val imageUri = if (fileState.source == 1) {
                            fileState.previewUrl
                        } else {
                            it.filePath
                        }
                        // The placeholder icon and its empty-frame background are set before
                        // loading. The loader draws into thumbnailView, which is visible above
                        // them.
                        FileDownloaderFacade.httpLoader.load(
                            viewBinding.thumbnailView.context,
                            viewBinding.thumbnailView,
                            ImageRequestOptions(imageUri).also { option ->
                                option.requestListener = object : ImageLoadListener<Drawable> {
                                    override fun onLoadFailed(
                                        error: Exception?,
                                        model: Any?,
                                    ): Boolean {
                                        // On failure the empty-frame background set earlier stays
                                        // in place.
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any?,
                                    ): Boolean {
                                        // Only a successful load switches the frame to its loaded
                                        // background.
                                        viewBinding.iconBg.background = R.drawable.cp_file_manager_video_thumbnail_something_bg.getDrawableWithContext()
                                        return false
                                    }
                                }
                            }
                        )
                    }
                }

                is ImageInfo -> {
                    //thumbnail css
                    viewBinding.thumbnailCard.cornerRadius = 0f
                    viewBinding.titleText.ellipsize = TextUtils.TruncateAt.MIDDLE
                    viewBinding.durationText.isVisible = false
                    //packageName and version css
                    viewBinding.packageText.isVisible = false
                    viewBinding.versionText.isVisible = false
                    //info 容器
                    viewBinding.rowInfo.isVisible = true
                    viewBinding.dividerView.isVisible = false
                    //缩略图
                    viewBinding.thumbnailView.isVisible = true
                    //缩略图边框背景
                    viewBinding.iconBg.isVisible = true
                    viewBinding.iconBg.background = R.drawable.cp_file_manager_video_thumbnail_nothing_bg.getDrawableWithContext()
                    //图标
                    viewBinding.iconView.isVisible = true
                    viewBinding.iconView.setImageDrawable(R.drawable.cp_file_manager_video_thumbnail_nothing.getDrawableWithContext())

                    //data
                    val imageInfo = fileState.fileInfo as? ImageInfo
                    imageInfo?.let {
                        viewBinding.titleText.text = it.fileName
                        //size
                        if (fileState.fileInfo.fileSize == 0L) {
                            viewBinding.sizeText.isVisible = false
                        } else {
                            viewBinding.sizeText.isVisible = true
                            viewBinding.sizeText.text = fileState.fileInfo.sizeReadableString
                        }
                        // Uses the same source rule as videos: with source 1 the thumbnail comes
                        // from previewUrl, otherwise from the local file path.
                        val imageUri = if (fileState.source == 1) {
                            fileState.previewUrl
                        } else {
                            it.filePath
                        }
                        FileDownloaderFacade.httpLoader.load(
                            viewBinding.thumbnailView.context,
                            viewBinding.thumbnailView,
                            ImageRequestOptions(imageUri).also { option ->
                                option.requestListener = object : ImageLoadListener<Drawable> {
                                    override fun onLoadFailed(
                                        error: Exception?,
                                        model: Any?,
                                    ): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any?,
                                    ): Boolean {
                                        viewBinding.iconBg.background = R.drawable.cp_file_manager_video_thumbnail_something_bg.getDrawableWithContext()
                                        return false
                                    }
                                }
                            }
                        )
                    }
                }

                is ApkInfo -> {
                    //thumbnail css
                    viewBinding.thumbnailCard.cornerRadius = 10.intDpToPx().toFloat()
                    viewBinding.titleText.ellipsize = TextUtils.TruncateAt.END
                    viewBinding.durationText.isVisible = false
                    //packageName and version css
                    viewBinding.packageText.isVisible = true
                    viewBinding.versionText.isVisible = true
                    //info 容器
                    viewBinding.rowInfo.isVisible = true
                    // This value is recomputed from the size and version visibility at the end of
                    // the method, so it is not final.
                    viewBinding.dividerView.isVisible = true
                    //缩略图边框背景
                    viewBinding.iconBg.isVisible = true
                    viewBinding.iconBg.background =
                        R.drawable.cp_file_manager_video_thumbnail_nothing_bg.getDrawableWithContext()
                    //缩略图
                    viewBinding.thumbnailView.isVisible = true
                    //图标
                    viewBinding.iconView.isVisible = true
                    // APKs show a fixed APK icon and never start an image load.
                    viewBinding.iconView.setImageDrawable(R.drawable.cp_file_manager_apk_thumbnail.getDrawableWithContext())

                    val apkInfo = fileState.fileInfo as? ApkInfo
                    apkInfo?.let {
                        //title
                        viewBinding.titleText.text = it.appName.takeIf { name -> !name.isNullOrBlank() } ?: it.fileName
                        //packageName
                        viewBinding.packageText.text = it.packageName
                        //version
                        viewBinding.versionText.text = it.versionName
                        //size
                        if (fileState.fileInfo.fileSize == 0L) {
                            viewBinding.sizeText.isVisible = false
                        } else {
                            viewBinding.sizeText.isVisible = true
                            viewBinding.sizeText.text = fileState.fileInfo.sizeReadableString
                        }
                        // Visibility is decided from the text just assigned, which overrides the
                        // true set above; for example, a null or blank packageName hides the view.
                        if (viewBinding.packageText.text.isNullOrBlank()) {
                            viewBinding.packageText.isVisible = false
                        } else {
                            viewBinding.packageText.isVisible = true
                        }
                        if (viewBinding.versionText.text.isNullOrBlank()) {
                            viewBinding.versionText.isVisible = false
                        } else {
                            viewBinding.versionText.isVisible = true
                        }
                        // The thumbnail is hidden last, inside the let block, so APK rows show
                        // only the icon.
                        viewBinding.thumbnailView.isVisible = false
                    }
                }

                else -> {
                    //thumbnail css
                    viewBinding.thumbnailCard.cornerRadius = 10.intDpToPx().toFloat()
                    // Unrecognized file types show a generic icon, hide the thumbnail, and display
                    // only the name and size.
                    viewBinding.titleText.ellipsize = TextUtils.TruncateAt.MIDDLE
                    viewBinding.durationText.isVisible = false
                    //packageName and version css
                    viewBinding.packageText.isVisible = false
                    //info 容器
                    viewBinding.rowInfo.isVisible = true
                    //version css
                    viewBinding.versionText.isVisible = false
                    viewBinding.dividerView.isVisible = false
                    //缩略图边框背景
                    viewBinding.iconBg.isVisible = true
                    viewBinding.iconBg.background =
                        R.drawable.cp_file_manager_video_thumbnail_nothing_bg.getDrawableWithContext()
                    //缩略图
                    viewBinding.thumbnailView.isVisible = false
                    //图标
                    viewBinding.iconView.isVisible = true
                    viewBinding.iconView.setImageDrawable(R.drawable.cp_file_manager_file_thumbnail.getDrawableWithContext())

                    //data
                    viewBinding.titleText.text = fileState.fileInfo.fileName
                    if (fileState.fileInfo.fileSize == 0L) {
                        viewBinding.sizeText.isVisible = false
                    } else {
                        viewBinding.sizeText.isVisible = true
                        viewBinding.sizeText.text = fileState.fileInfo.sizeReadableString
                    }
                }
            }
            // The divider separates size and version, so it shows only when both are visible. In
            // practice that means an APK row with a non-zero size and a non-blank versionName.
            if (viewBinding.sizeText.isVisible && viewBinding.versionText.isVisible) {
                viewBinding.dividerView.isVisible = true
            } else {
                viewBinding.dividerView.isVisible = false
            }
        }
    }

    /**
     * Binds a Long item to the storage usage row.
     */
    class UsageDelegate : ItemDelegate<UsageViewHolder, Long>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsageViewHolder =
            UsageViewHolder(FileManagerUsageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(
            viewHolder: UsageViewHolder,
            position: Int,
            viewType: Int,
            item: Long,
            payloads: MutableList<Any?>,
        ) {
            viewHolder.bind(item)
        }
    }

    class UsageViewHolder(private val viewBinding: FileManagerUsageBinding) : BaseViewHolder(viewBinding.root) {
        private var size: Long? = null
        /**
         * Capacity in the same unit as the bound size. Since the label divides the size by 1024
         * twice and calls the result G, this value equals 6 of those G units.
         */
        private val capacity = 6 * 1024 * 1024L

        fun bind(size: Long) {
            this.size = size
            // Shows the remaining share rather than the used share. For size = 3 * 1024 * 1024,
            // 100 * size / capacity is 50, so the progress is 50. For size = 1,000,000, the
            // quotient is about 15.89, truncated to 15, so the progress is 85.
            viewBinding.progressBar.progress = 100 - (100 * size.toFloat() / capacity).toInt()
            val stringBuilder: SpannableStringBuilder = SpannableStringBuilder()
            // RoundingMode.DOWN truncates rather than rounds. For example, 1,000,000 / 1024 / 1024
            // is about 0.9537 and formats as "0.95", not "0.96".
            val decimalFormat = DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.DOWN
            }
            // Always shows two decimals followed by G, e.g. "3.00G", and the same string is passed
            // to highlightSpans below.
            val readableString = "${decimalFormat.format(size / 1024f / 1024f)}G"
            stringBuilder.append(
                R.string.cp_file_manager_storage_usage.getStringFormatted(
                    readableString,
                )
            )
            // Passes the size string and three spans (bold, 14dp, info color) to highlightSpans so
            // the size can be styled within the formatted sentence.
            viewBinding.sizeText.text = stringBuilder.highlightSpans(
                readableString,
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(14.intDpToPx()),
                ForegroundColorSpan(R.color.cp_file_manager_info_text_color.getColor2()),
            )
        }

    }

    /**
     * Binds a Boolean item to the upload state header row.
     */
    class UploadStateDelegate : ItemDelegate<UploadStateViewHolder, Boolean>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadStateViewHolder {
            return UploadStateViewHolder(
                FileManagerUploadStateBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(
            viewHolder: UploadStateViewHolder,
            position: Int,
            viewType: Int,
            item: Boolean,
            payloads: MutableList<Any?>,
        ) {
            viewHolder.bind(item)
        }

    }

    class UploadStateViewHolder(private val viewBinding: FileManagerUploadStateBinding) : BaseViewHolder(viewBinding.root) {
        private var uploaded: Boolean? = null

        fun bind(uploaded: Boolean) {
            this.uploaded = uploaded
            // When true, the header shows its message and empty icon with the list hidden. When
            // false, it shows the other message, the info color and the list. Every bind sets all
            // four views, so recycled holders never keep the previous state.
            if (uploaded) {
                viewBinding.messageText.text = "暂无上传文件"
                viewBinding.messageText.setTextColor(R.color.cp_file_manager_other_text_color.getColor2())
                viewBinding.listView.isVisible = false
                viewBinding.iconView.background = R.drawable.cp_file_manager_upload_nothing.getDrawableWithContext()
            } else {
                viewBinding.messageText.text = "已上传文件"
                viewBinding.messageText.setTextColor(R.color.cp_file_manager_info_text_normal_color.getColor2())
                viewBinding.listView.isVisible = true
                viewBinding.iconView.background = R.drawable.cp_file_manager_upload_something_bg.getDrawableWithContext()
            }
        }
    }
}
