/*
 * Shows installed and uninstalled APK lists in two four-column grids inside a scroll view, each
 * first cut to a page of eight items with a "show more" row. The host builds it through
 * newInstance, which stores both lists in the arguments bundle, and must call the three setters
 * before the first show, since onVisible reads those fields once to build both adapters. Tapping a
 * show-more row calls refreshShowMore, which flips that adapter's select mode and announces the
 * rows past the first page. Scroll position drives the header divider, and after layout the host
 * SelectFileActivity is told whether the content can scroll.
 */
package com.zy16163.cloudphone.plugin.filemanager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.core.FragmentApkFileBinding
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.R
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.intOrZero
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.plugin.filemanager.activity.SelectFileActivity
import com.zy16163.cloudphone.plugin.filemanager.adapter.ApkFileAdapter

class ApkFileFragment : BaseFragment() {

    /**
     * A page is columnCount * rowCount = 8 items, and this product is the threshold used for every
     * show-more decision below.
     */
    private val columnCount = 4
    private val rowCount = 2

    /**
     * Handed, cast to a mutable-list LiveData, to both adapters on the first show, so changing it
     * later does not reach the adapters.
     */
    private var fileProvider: MutableValueLiveData<List<FileInfo>>? = null
    /**
     * Stays zero unless setFileSizeLimit runs before the first show, and is then passed unchanged
     * to both adapters.
     */
    private var fileSizeLimit: Long = 0
    /**
     * Null unless setSelectedPaths supplies a list, and the same reference is given to both
     * adapters.
     */
    private var selectedPaths: ArrayList<String>? = null
    /**
     * Filled from the arguments bundle on the first show, and null if the key is missing or holds
     * another type, in which case that grid gets no contents and its show-more views keep their
     * layout visibility.
     */
    private var installedApkList: List<ApkInfo>? = null
    private var unInstalledApkList: List<ApkInfo>? = null

    private lateinit var viewBinding: FragmentApkFileBinding

    companion object {
        /**
         * The keys here must match the ones read in onVisible, and both lists are ArrayList so
         * they can be stored with putSerializable.
         */
        fun newInstance(
            installedApkList: ArrayList<ApkInfo>,
            unInstalledApkList: ArrayList<ApkInfo>
        ): Fragment = ApkFileFragment().apply {
            arguments = Bundle().apply {
                putSerializable("installed_apk_list_info", installedApkList)
                putSerializable("unInstalled_apk_list_info", unInstalledApkList)
            }
        }
    }

    /**
     * All list wiring runs on the first show after the view is created rather than in
     * onCreateView. The setters below must therefore be called before the fragment is first shown,
     * because the adapters capture fileSizeLimit, selectedPaths and fileProvider when they are
     * built.
     */
    override fun onVisible(first: Boolean) {
        super.onVisible(first)
        // Later shows return at once, so the adapters, decorations and listeners below are set up
        // only once per fragment instance.
        if (!first)
            return
        installedApkList =
            arguments?.getSerializable("installed_apk_list_info") as? ArrayList<ApkInfo>
        unInstalledApkList =
            arguments?.getSerializable("unInstalled_apk_list_info") as? ArrayList<ApkInfo>

        // Each adapter receives the page size of 8 along with the limit, paths and provider that
        // the setters stored.
        val installedApkAdapter = ApkFileAdapter(
            lifecycleScope,
            columnCount * rowCount,
            fileSizeLimit,
            selectedPaths,
            fileProvider as MutableValueLiveData<MutableList<FileInfo>>?,
            )
        installedApkList?.let {
            installedApkAdapter.setContents(it)
            // With 11 items, 11 > 8, so the three show-more views are shown; with exactly 8 they
            // are hidden.
            if (it.size > columnCount * rowCount) {
                viewBinding.installedShowMoreText.visibility = View.VISIBLE
                viewBinding.installedShowMoreIcon.visibility = View.VISIBLE
                viewBinding.installedShowMoreContainer.visibility = View.VISIBLE
            } else {
                viewBinding.installedShowMoreText.visibility = View.GONE
                viewBinding.installedShowMoreIcon.visibility = View.GONE
                viewBinding.installedShowMoreContainer.visibility = View.GONE
            }
        }

        val uninstalledApkAdapter = ApkFileAdapter(
            lifecycleScope,
            columnCount * rowCount,
            fileSizeLimit,
            selectedPaths,
            fileProvider as MutableValueLiveData<MutableList<FileInfo>>?,
            )

        unInstalledApkList?.let {
            uninstalledApkAdapter.setContents(it)
            if (it.size > columnCount * rowCount) {
                viewBinding.uninstalledShowMoreText.visibility = View.VISIBLE
                viewBinding.uninstalledShowMoreIcon.visibility = View.VISIBLE
                viewBinding.uninstalledShowMoreContainer.visibility = View.VISIBLE
            } else {
                viewBinding.uninstalledShowMoreText.visibility = View.GONE
                viewBinding.uninstalledShowMoreIcon.visibility = View.GONE
                viewBinding.uninstalledShowMoreContainer.visibility = View.GONE
            }
        }

        // With no item animator, the inserts and changes announced by refreshShowMore appear
        // without animation.
        viewBinding.installedRecyclerView.apply {
            itemAnimator = null
            layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
            // The predicate given to setSkipFilter is true only for the adapter's header and
            // footer positions.
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(
                        8.intDpToPx(),
                        8.intDpToPx(),
                        16.intDpToPx(),
                        8.intDpToPx()
                    )
                    .setSkipFilter {
                        isInstalledItemSelectable(installedApkAdapter, it)
                    }
            )
            adapter = installedApkAdapter
        }

        viewBinding.uninstalledRecyclerView.apply {
            itemAnimator = null
            layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(
                        8.intDpToPx(),
                        8.intDpToPx(),
                        16.intDpToPx(),
                        8.intDpToPx()
                    )
                    .setSkipFilter {
                        isUninstalledItemSelectable(installedApkAdapter, it)
                    }
            )
            adapter = uninstalledApkAdapter
        }

        // Each click passes that section's adapter, list and three views, so both sections share
        // one handler.
        viewBinding.installedShowMoreContainer.setOnClickFastListener {
            refreshShowMore(installedApkAdapter,
                installedApkList,
                viewBinding.installedShowMoreText,
                viewBinding.installedShowMoreIcon,
                viewBinding.installedShowMoreContainer)
        }

        viewBinding.uninstalledShowMoreContainer.setOnClickFastListener {
            refreshShowMore(uninstalledApkAdapter,
                unInstalledApkList,
                viewBinding.uninstalledShowMoreText,
                viewBinding.uninstalledShowMoreIcon,
                viewBinding.uninstalledShowMoreContainer)
        }

        // An empty or missing list replaces the section title with a fixed message and recolors it
        // to the primary text color.
        if (installedApkList.isNullOrEmpty()) {
            viewBinding.installedTitle.text = "暂无已安装应用"
            viewBinding.installedTitle.setTextColor(R.color.text_primary.getColor2())
        }
        if (unInstalledApkList.isNullOrEmpty()) {
            viewBinding.uninstalledTitle.text = "暂无未安装应用"
            viewBinding.uninstalledTitle.setTextColor(R.color.text_primary.getColor2())
        }
        // The method reference matches NestedScrollView.OnScrollChangeListener, whose single
        // method takes the view and the new and old scroll offsets.
        viewBinding.scrollView.setOnScrollChangeListener(::onScrollChanged)
        // This is the first check, and its layout listener reports once the grids have been laid
        // out.
        updateScrollableState()

    }

    // Expands the list past the first page and hides its "show more" row.
    private fun refreshShowMore(
        apkFileAdapter: ApkFileAdapter,
        apkInfoList: List<ApkInfo>?,
        showMoreText: View,
        showMoreIcon: View,
        showMoreContainer: View,
    ) {
        // The listener is registered before the rows change, so the check runs after the layout
        // that the new rows trigger.
        updateScrollableState()
        apkFileAdapter.setSelectMode(!apkFileAdapter.isSelectMode())
        val itemCount = apkInfoList?.size.intOrZero()
        // Lists of eight items or fewer were never cut short, so no change is announced for them.
        // With 12 items, the 4 items from position 8 are announced.
        if (itemCount > columnCount * rowCount) {
            // Insert, then change, over the same range: for 12 items both calls cover positions 8
            // to 11.
            apkFileAdapter.notifyItemRangeInserted(columnCount * rowCount, itemCount - columnCount * rowCount)
            apkFileAdapter.notifyItemRangeChanged(columnCount * rowCount, itemCount - columnCount * rowCount)
        }
        // Once hidden here, the row stays hidden, because only the first pass of onVisible in this
        // class ever sets it visible.
        showMoreText.visibility = View.GONE
        showMoreIcon.visibility = View.GONE
        showMoreContainer.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding inflates with the fragment's own layoutInflater rather than the passed
        // inflater, and the view is not attached to container.
        viewBinding = FragmentApkFileBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    // After the next layout, tells the host activity whether the content can scroll.
    private fun updateScrollableState() {
        // Each call adds a listener that removes itself on its first layout callback, so repeated
        // calls leave nothing registered once layout runs.
        viewBinding.scrollView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewBinding.scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (activity as? SelectFileActivity)?.setBottomLineVisible(
                    viewBinding.scrollView.canScrollVertically(-1) || viewBinding.scrollView.canScrollVertically(
                        1
                    )
                )
            }
        })
    }

    /**
     * Must be called before the first show, because onVisible copies the value into the adapters
     * only once.
     */
    fun setFileProvider(fileProvider: MutableValueLiveData<List<FileInfo>>?) {
        this.fileProvider = fileProvider
    }

    fun setFileSizeLimit(fileSizeLimit: Long) {
        this.fileSizeLimit = fileSizeLimit
    }

    fun setSelectedPaths(selectedPaths: ArrayList<String>?) {
        this.selectedPaths = selectedPaths
    }

    // Shows the header divider once the content is scrolled past 8dp.
    private fun onScrollChanged(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Because the comparison is strict, a scrollY equal to the 8dp threshold still hides the
        // divider.
        viewBinding.fragmentHeaderDivideLine.visibility =
            if (scrollY > 8.intDpToPx()) View.VISIBLE else View.GONE
    }

    /**
     * Returns true only for the adapter's header and footer positions, and is used as the spacing
     * skip filter for the installed grid.
     */
    private fun isInstalledItemSelectable(adapter: ApkFileAdapter, itemPos: Int): Boolean {
        return adapter.isHeaderPosition(itemPos) || adapter.isFooterPosition(itemPos)
    }

    /**
     * Applies the same test as isInstalledItemSelectable and is used by the uninstalled grid's
     * spacing decoration.
     */
    private fun isUninstalledItemSelectable(adapter: ApkFileAdapter, itemPos: Int): Boolean {
        return adapter.isHeaderPosition(itemPos) || adapter.isFooterPosition(itemPos)
    }
}
