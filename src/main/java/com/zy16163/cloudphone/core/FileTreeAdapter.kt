/*
 * Shows one folder's entries with two row delegates that share one view holder layout. Folder rows
 * forward taps to the listener given to setOnFileClick. File rows check FileSelectionRules only
 * when adding, then flip their mark and publish the new selection, so the shared LiveData and the
 * shown marks change together.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.zy16163.cloudphone.R
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo

/**
 * One folder of the file tree: rows of type 1 are folders (a tap opens them through the file click
 * listener), rows of type 2 are files (a tap adds them to or removes them from [selection]).
 */
class FileTreeAdapter(
    private val remainSize: Long,
    private val uploadedNames: ArrayList<String>?,
    private val selection: MutableLiveData<List<FileInfo>>?
) : MultiTypeAdapter() {

    /**
     * Read at tap time, so a listener set after binding still applies; null makes folder taps do
     * nothing.
     */
    private var onFileClick: ((FileInfo) -> Unit)? = null

    init {
        registerDelegate(TYPE_FOLDER, object : ItemDelegate<TreeViewHolder, FileInfo>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TreeViewHolder.create(parent)

            override fun onBindViewHolder(viewHolder: TreeViewHolder, position: Int, viewType: Int, item: FileInfo, payloads: List<Any>?) {
                viewHolder.bind(item, R.drawable.ic_file_tree_folder)
                viewHolder.binding.info.visibility = View.GONE
                viewHolder.binding.arrow.visibility = View.VISIBLE
                viewHolder.binding.selectMark.visibility = View.GONE
                // A recycled file row may carry a selected state, so folder rows reset it
                // explicitly.
                viewHolder.setSelectedState(false)
                viewHolder.setOnClickListener { onFileClick?.invoke(item) }
            }
        })
        registerDelegate(TYPE_FILE, object : ItemDelegate<TreeViewHolder, FileInfo>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TreeViewHolder.create(parent)

            override fun onBindViewHolder(viewHolder: TreeViewHolder, position: Int, viewType: Int, item: FileInfo, payloads: List<Any>?) {
                // ApkInfo entries get the APK thumbnail, every other file the generic one.
                viewHolder.bind(item, if (item is ApkInfo) R.drawable.cp_file_manager_apk_thumbnail else R.drawable.cp_file_manager_file_thumbnail)
                viewHolder.binding.info.visibility = View.VISIBLE
                viewHolder.binding.info.text = item.sizeReadableString
                viewHolder.binding.arrow.visibility = View.GONE
                viewHolder.binding.selectMark.visibility = View.VISIBLE
                // The mark follows the current LiveData value on each bind, not the holder's
                // earlier state; a null selection shows as unselected.
                viewHolder.setSelectedState(selection?.value?.contains(item) == true)
                viewHolder.setOnClickListener {
                    // Unselected means this tap adds; removing a selected file is never refused.
                    val add = !viewHolder.isSelected()
                    if (add && !FileSelectionRules.canSelect(item, uploadedNames, remainSize, selection?.value)) {
                        return@setOnClickListener
                    }
                    // The visual toggle comes first; both steps run only when the rules allowed
                    // the change.
                    viewHolder.toggle()
                    FileSelectionRules.toggle(selection, item, add)
                }
            }
        })
    }

    fun setOnFileClick(listener: ((FileInfo) -> Unit)?) {
        onFileClick = listener
    }

    class TreeViewHolder(val binding: FileTreeItemBinding) : BaseViewHolder(binding.root) {
        fun bind(item: FileInfo, iconRes: Int) {
            binding.icon.setImageResource(iconRes)
            binding.name.text = item.fileName
        }

        companion object {
            /**
             * Inflated without attaching, since the RecyclerView adds the row itself.
             */
            fun create(parent: ViewGroup) =
                TreeViewHolder(FileTreeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    companion object {
        /**
         * The delegates are registered under these keys, so item view types must use the same
         * values.
         */
        const val TYPE_FOLDER = 1
        const val TYPE_FILE = 2
    }
}
