/*
 * Shows the readable entries of one directory as a list page inside a file-picking screen. The
 * directory path comes in through the fragment arguments and is read in onCreate. On the first
 * onVisible the folder is listed on the IO dispatcher, and each entry becomes a FileInfo or
 * ApkInfo wrapped in a DataWrapper. The sorted result is handed to a FileTreeAdapter along with
 * the click callback, selection list, live data and timestamp that the host set on the fragment.
 * Scroll and layout listeners then add a footer, toggle a top divider line and tell a hosting
 * SelectFileActivity whether the list can scroll.
 */
package com.zy16163.cloudphone.plugin.filemanager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.core.DataWrapper
import com.zy16163.cloudphone.core.FileTreeAdapter
import com.zy16163.cloudphone.core.FileTreeSubBinding
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.StringR
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.plugin.filemanager.FileManagerLoadMoreView
import com.zy16163.cloudphone.plugin.filemanager.activity.SelectFileActivity
import com.zy16163.cloudphone.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FileTreeSubFragment : BaseFragment() {
    private lateinit var mViewBinding: FileTreeSubBinding

    private lateinit var mAdapter: FileTreeAdapter

    /**
     * Set only from the arguments; a null or blank value makes the page show its empty state
     * without touching the file system.
     */
    private var parentPath: String? = null

    /**
     * Host-supplied callback, forwarded to the adapter only at the moment the adapter is built, so
     * it has to be assigned before the listing finishes.
     */
    var onFileClick: ((FileInfo) -> Unit)? = null

    /**
     * These three values are passed to the FileTreeAdapter constructor as they stand when the
     * listing completes; lastUpdate is a Long copied by value, so later changes to it never reach
     * an adapter that already exists.
     */
    var liveData: MutableValueLiveData<List<FileInfo>>? = null
    var lastUpdate = 0L
    var selectedPaths: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written by newInstance, otherwise parentPath stays null
            // and the page shows empty.
            parentPath = it.getString("file_parent_path")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is not attached to container here, as fragments require; onVisible reads this
        // lateinit binding, so it relies on this having run first.
        mViewBinding = FileTreeSubBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        // All listing work happens only on the first visibility; later shows keep the list that
        // was already built.
        if (first) {
            // The empty view is set on the first show after the view is created.
            mViewBinding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(requireContext()).apply {
                setDescText(getString(StringR.fileTreeEmptyDesc))
            })
            val path = parentPath
            if (!path.isNullOrBlank()) {
                val file = File(path)
                lifecycleScope.launchWhenStarted {
                    // listFiles is blocking disk I/O, so it runs on Dispatchers.IO; it returns
                    // null when the path is not a directory or cannot be read, which is handled
                    // like an empty folder.
                    val authFileList = withContext(Dispatchers.IO) {
                        file.listFiles()
                    }
                    if (authFileList==null || authFileList.isEmpty()) {
                        mViewBinding.loaderLayout.showEmpty()
                    } else {
                        val contents = ArrayList<DataWrapper>()
                        for (fileInfo in authFileList) {
                            // Unreadable entries are dropped entirely. Directories are kept even
                            // when hidden, while files must also be non-hidden and have a positive
                            // length.
                            if (fileInfo.canRead()) {
                                if (fileInfo.isDirectory) {
                                    val fileName = fileInfo.name
                                    if (fileName.isNullOrBlank()) {
                                        continue
                                    }
                                    val fileItemInfo = FileInfo().apply {
                                        isDirectory = true
                                        this.fileName = fileName
                                        filePath = fileInfo.absolutePath
                                        fileSize = fileInfo.length()
                                    }
                                    // Type 1 marks directories and type 2 marks files, and the
                                    // sort below relies on 1 < 2 to put every folder ahead of
                                    // every file.
                                    contents.add(DataWrapper(1, fileItemInfo))
                                }
                                if (fileInfo.isFile) {
                                    val fileName = fileInfo.name
                                    if (fileName.isNullOrBlank() || fileInfo.isHidden || fileInfo.length()<=0L) {
                                        continue
                                    }
                                    // Only this exact APK MIME type produces an ApkInfo; any other
                                    // result becomes a plain FileInfo, and both use type 2.
                                    val mimeType = FileUtil.getMimeType(fileInfo)
                                    if (mimeType == "application/vnd.android.package-archive") {
                                        val apkItemInfo = ApkInfo().apply {
                                            isDirectory = false
                                            this.fileName = fileName
                                            filePath = fileInfo.absolutePath
                                            fileSize = fileInfo.length()
                                            this.mimeType = mimeType
                                        }
                                        contents.add(DataWrapper(2, apkItemInfo))
                                    } else {
                                        val fileItemInfo = FileInfo().apply {
                                            isDirectory = false
                                            this.fileName = fileName
                                            filePath = fileInfo.absolutePath
                                            fileSize = fileInfo.length()
                                            this.mimeType = mimeType
                                        }
                                        contents.add(DataWrapper(2, fileItemInfo))
                                    }
                                }
                                // Entries are ordered by type first, then by fileName using
                                // String.compareTo, which is case-sensitive: "Zoo" sorts before
                                // "apple" because uppercase letters have lower code points.
                                contents.sortWith(Comparator { o1, o2 ->
                                    if (o1.type != o2.type) {
                                        o1.type.compareTo(o2.type)
                                    } else {
                                        val fileInfo1 = o1.data as? FileInfo
                                        val fileInfo2 = o2.data as? FileInfo
                                        fileInfo1?.fileName?.compareTo(fileInfo2!!.fileName!!) ?: 0
                                    }
                                })
                            }
                        }
                        // A folder whose entries were all filtered out still shows the empty view,
                        // the same as a null or empty listing.
                        if (contents.size==0) {
                            mViewBinding.loaderLayout.showEmpty()
                        } else {
                            mViewBinding.loaderLayout.showContent()
                            // This is the only place the adapter is created, so mAdapter stays
                            // uninitialized for empty folders; the listeners below that read it
                            // are registered only in this branch.
                            mAdapter = FileTreeAdapter(
                                lastUpdate,
                                selectedPaths,
                                liveData
                            ).apply { setOnFileClick(onFileClick) }
                            mAdapter.setContents(contents)
                            val listView = mViewBinding.recyclerView
                            listView.adapter = mAdapter
                            // With no item animator, item updates such as the footer change below
                            // redraw without animation.
                            listView.itemAnimator = null
                            listView.layoutManager = LinearLayoutManager(listView.context)
                            // One-shot listener: the first scroll event that leaves the list away
                            // from the top removes this listener, so the footer is added at most
                            // once.
                            listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                    if (recyclerView.canScrollVertically(-1)) {
                                        //已经不是顶部了，在Footer创建一个进度控件，给用户提示
                                        listView.removeOnScrollListener(this)
                                        // The footer is added in a posted runnable, outside the
                                        // scroll callback, because RecyclerView rejects adapter
                                        // changes made while it is scrolling or computing a
                                        // layout.
                                        listView.post {
                                            val footView = FileManagerLoadMoreView(requireContext())
                                            footView.showNoMore()
                                            mAdapter.addFooter(footView)
                                            // The last content item is then reported as changed;
                                            // with 10 items that is position 9.
                                            mAdapter.notifyContentItemChanged(mAdapter.contentCount - 1)
                                        }
                                    }
                                }
                            })
                            listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                // Running total of vertical scroll. dy is positive downward and
                                // negative upward, so scrolling down 40 px and back up 40 px
                                // returns it to 0. The top line shows only while the total exceeds
                                // 8.intDpToPx().
                                private var scrolledDistance = 0

                                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                    scrolledDistance += dy
                                    mViewBinding.fileManagerFileTreeTopLine.visibility =
                                        if (scrolledDistance>8.intDpToPx()) View.VISIBLE else View.GONE
                                }
                            })
                            val root = mViewBinding.root
                            // Runs once, after the next layout pass has measured the items, then
                            // removes itself. The activity's bottom line is shown only when the
                            // list can scroll in either direction, meaning its content does not
                            // fit on screen; hosts other than SelectFileActivity are left
                            // untouched.
                            root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    mViewBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    val activity = activity
                                    if (activity is SelectFileActivity) {
                                        activity.setBottomLineVisible(mViewBinding.recyclerView.canScrollVertically(1) || mViewBinding.recyclerView.canScrollVertically(-1))
                                    }
                                }
                            })
                        }
                    }
                }
            } else {
                // A null or blank path shows the empty view without any disk access.
                mViewBinding.loaderLayout.showEmpty()
            }
        }
    }

    companion object {
        /**
         * 创建并返回一个展示指定目录内容的SubFragment实例
         *
         * @param parentPath 要展示的目录路径
         * @return 返回一个新的SubFragment实例
         */
        fun newInstance(parentPath: String?): FileTreeSubFragment {
            val fragment = FileTreeSubFragment()
            fragment.arguments = bundleOf("file_parent_path" to parentPath)
            return fragment
        }
    }
}
