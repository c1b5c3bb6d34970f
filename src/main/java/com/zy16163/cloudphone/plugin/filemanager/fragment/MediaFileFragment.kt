/*
 * Shows the device's images and videos in a four-column grid and loads them once, the first time
 * the fragment becomes visible. onCreateView inflates viewBinding, so it has to run before
 * onVisible touches it. The first onVisible sets up the loader views, the adapter, the spacing,
 * the load-more view and a scroll listener, then hands the adapter to loadMediaData. loadMediaData
 * queries the media store in lifecycleScope and either shows the empty view or fills the adapter.
 * After the adapter is filled, a posted check tells SelectFileActivity whether the list can
 * scroll.
 */
package com.zy16163.cloudphone.plugin.filemanager.fragment

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.filemanager.MediaStoreScanner
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.ImageInfo
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.MediaFileAdapter
import com.zy16163.cloudphone.core.MediaFileBinding
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.plugin.filemanager.activity.SelectFileActivity

class MediaFileFragment: BaseFragment() {
    companion object{
        fun newInstance(): Fragment {
            return MediaFileFragment()
        }

        // 通知 Activity 列表是否可以滚动
private fun updateScrollState(fragment: MediaFileFragment) {
            // canScrollVertically(-1) checks upward and (1) checks downward, so the list counts as
            // scrollable if it can move either way. The host activity is told only when it is a
            // SelectFileActivity.
            val hasScroll = fragment.viewBinding.recyclerView.canScrollVertically(-1) || fragment.viewBinding.recyclerView.canScrollVertically(1)
            (fragment.activity as? SelectFileActivity)?.setBottomLineVisible(hasScroll)
            // The load-more state is set to NO_MORE only when the list can scroll. Otherwise it is
            // left as it was.
            if (hasScroll){
                fragment.viewBinding.recyclerView.setLoadMoreState(EasyRecyclerView.LOAD_MORE_NO_MORE)
            }
        }

        // 判断当前位置的项是否为头部或尾部
private fun isHeaderOrFooter(mediaFileAdapter: MediaFileAdapter, position: Int): Boolean {
            // Used as the spacing skip filter, so header and footer rows get no item spacing.
            return mediaFileAdapter.isHeaderPosition(position) || mediaFileAdapter.isFooterPosition(position)
        }
    }
    private val tag = "MediaFileFragment"

    /**
     * Number of grid columns passed to the GridLayoutManager.
     */
    private val spanCount = 4
    lateinit var viewBinding: MediaFileBinding

    /**
     * These three values are read when the adapter is built on the first onVisible. Reassigning
     * the fields after that does not change the adapter.
     */
    var folderId = 0L
    var selectedPaths: ArrayList<String>? = null
    var fileListFlow: MutableValueLiveData<List<FileInfo>>? = null

    /**
     * The adapter, decoration and listeners are built the first time the fragment becomes visible
     * after its view is created. Later shows leave them as they are.
     */
    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        if (!first) {
            return
        }
        viewBinding.loaderLayout.apply {
            setLoadingView(LoaderLayout.LoadingView(this@MediaFileFragment.context))
            setEmptyView(LoaderLayout.EmptyView(this@MediaFileFragment.context).apply {
                setDescText("暂没有图片")
            })
        }
        val mediaFileAdapter =
            MediaFileAdapter(folderId, selectedPaths, fileListFlow)
        viewBinding.recyclerView.apply {
            itemAnimator = null
            layoutManager = GridLayoutManager(context, spanCount,RecyclerView.VERTICAL,false)
            val spaceItemDecoration = SpaceItemDecoration()
                .setSpacing(4.intDpToPx(), 4.intDpToPx(), 0.intDpToPx(), 0.intDpToPx())
                .setSkipFilter { position ->
                    isHeaderOrFooter(
                        mediaFileAdapter,
                        position
                    )
                }
            addItemDecoration(spaceItemDecoration)
            setAdapter(mediaFileAdapter)
            setLoadMoreView(ClassicLoadMoreView(context))
        }
        viewBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Net vertical offset added up from every onScrolled since the listener was attached.
            // For example, scrolling down 30px and then up 25px leaves 5px.
            private var totalDy = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalDy+=dy
                // The divider shows only while the net offset is more than 8dp in pixels. If 8dp
                // converts to 24px, an offset of 25 shows it and 20 hides it.
                viewBinding.fragmentHeaderDivideLine.visibility = if (totalDy> 8.intDpToPx()) View.VISIBLE else View.GONE
            }
        })
        loadMediaData(mediaFileAdapter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = MediaFileBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    private fun loadMediaData(mediaFileAdapter: MediaFileAdapter) {
        lifecycleScope.launch {
            viewBinding.loaderLayout.showLoading()
            // If the fragment has no context, data stays null and the empty view is shown.
            val data = context?.run {
                MediaStoreScanner.queryMediaInfo(this, setOf(ImageInfo.ImageMimeType.ALL_IMAGE),
                    setOf(VideoInfo.VideoMimeType.ALL_VIDEO))
            }
            // Null or empty results return early, so neither the adapter nor the scroll check is
            // touched.
            if (data.isNullOrEmpty()){
                viewBinding.loaderLayout.showEmpty()
                return@launch
            }
            viewBinding.loaderLayout.showContent()
            mediaFileAdapter.setContents(data)
            // The check is posted after setContents has asked for a layout, so it runs after that
            // layout pass and sees the populated list.
            scheduleScrollCheck()
        }
    }

    private fun scheduleScrollCheck() {
        // Runs updateScrollState on the main thread through a posted message.
        MainThreadDispatcher.getMainHandler().post {
            updateScrollState(this)
        }
    }



}
