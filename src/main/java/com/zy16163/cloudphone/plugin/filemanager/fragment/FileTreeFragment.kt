/*
 * Hosts a stack of `FileTreeSubFragment` pages in the child fragment manager, one page per opened
 * directory, starting at external storage or at null. Clicking a file in a page pushes a new page
 * for its path and raises `depth`. `depth` tracks how many pages are stacked and shows the parent
 * shortcut only above one level. `selectedPaths`, `fileLiveData` and `treeKey` are copied into
 * each page when it is pushed, so they must be set before the first push on the first visible
 * call.
 */
package com.zy16163.cloudphone.plugin.filemanager.fragment

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.core.FragmentFileTreeBinding
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.export.BaseFragment

class FileTreeFragment : BaseFragment() {

    companion object {
        fun newInstance(): FileTreeFragment {
            return FileTreeFragment()
        }
    }

    private lateinit var mViewBinding: FragmentFileTreeBinding

    /**
     * Each page receives this same reference.
     */
    var selectedPaths: ArrayList<String>? = null

    var depth: Int = 0
        set(value) {
            field = value
            updateParentInfoVisibility()
        }

    var fileLiveData: MutableValueLiveData<List<FileInfo>>? = null
    /**
     * Handed to each new page as its `lastUpdate`.
     */
    var treeKey = 0L

    private fun showSubFragment(parentPath: String?) {
        val subFragment = FileTreeSubFragment.newInstance(parentPath)
        // A file click opens a deeper page for that file's path.
        subFragment.onFileClick = {
            showSubFragment(it.filePath)
        }
        subFragment.selectedPaths = selectedPaths
        subFragment.liveData = fileLiveData
        subFragment.lastUpdate = treeKey
        depth++
        updateParentInfoVisibility()
        childFragmentManager.commit {
            add(
                R.id.fileTreeContainer,
                subFragment,
                FileTreeSubFragment::class.java.simpleName + "_${depth}"
            )
            // The back-stack entry is named after the tag, which lets the root action pop back to
            // "_1" by name.
            addToBackStack(subFragment.tag)
        }
    }

    private fun updateParentInfoVisibility() {
        mViewBinding.fileManagerFileTreeParentInfo.visibility = if (depth > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onVisible(first: Boolean) {
        super.onVisible(first)

        // The first time the fragment becomes visible after its view is created, a sub-fragment is
        // pushed at the storage root, or at null when external storage is not mounted, and the
        // click actions are set.
        if (first) {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                showSubFragment(Environment.getExternalStorageDirectory().absolutePath)
            } else {
                showSubFragment(null)
            }
            mViewBinding.fileManagerFileTreeRootInfo.setOnClickFastListener {
                with(mViewBinding.fileManagerFileTreeParentInfo) {
                    makeGone()
                }
                depth = 1
                // With flag 0, entries above the named one are popped while "_1" itself stays,
                // leaving the first page showing.
                childFragmentManager.popBackStack(
                    FileTreeSubFragment::class.java.simpleName + "_${depth}",
                    0
                )
            }
            mViewBinding.fileManagerFileTreeParentInfo.setOnClickFastListener {
                // The first page is never popped. After popping, the parent shortcut hides once
                // `depth` reaches 1.
                if (childFragmentManager.backStackEntryCount > 1) {
                    childFragmentManager.popBackStackImmediate()
                    depth--
                    if (depth <= 1) {
                        it.makeGone()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = FragmentFileTreeBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
