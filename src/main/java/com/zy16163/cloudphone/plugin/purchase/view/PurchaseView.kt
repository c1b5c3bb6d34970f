/*
 * Shows a pull-to-refresh list of recharge options for one recharge type, topped by a header with
 * a banner image and an optional group-buying link. The view owns a PurchaseAdapter and a
 * PurchaseRechargePresenter that starts with no recharge type. setDataList supplies that type,
 * rebuilds the header and submits the first items, and after that a pull or autoRefresh calls
 * presenter.refresh. Presenter callbacks stop the refresh spinner and, on success, select the
 * first item and clear needRefresh. Selection, price updates and item-select callbacks pass
 * through to the adapter.
 */
package com.zy16163.cloudphone.plugin.purchase.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.data.RechargeListInfo
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.IdRes
import com.zy16163.cloudphone.core.ImageLoadListener
import com.zy16163.cloudphone.core.ImageRequestOptions
import androidx.core.util.Pair as Pair2
import com.zy16163.cloudphone.core.PurchaseAdapter
import com.zy16163.cloudphone.core.PurchaseViewBinding
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StyleRes
import com.zy16163.cloudphone.core.host
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.presenter.RefreshLoadListDataPresenter
import com.zy16163.cloudphone.plugin.purchase.presenter.PurchaseRechargePresenter

class PurchaseView constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = -1, defStyleRes: Int = -1
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var binding: PurchaseViewBinding
    private var adapter = PurchaseAdapter()
    /**
     * Created with a null recharge type, so presenter.refresh() makes no request until setDataList
     * assigns rechargeTypeId.
     */
    private var presenter = PurchaseRechargePresenter(null, adapter)
    /**
     * This class only clears the flag, after a successful refresh; callers set it.
     */
    var needRefresh = false

    init {
        View.inflate(context, StyleRes.purchaseLayout, this)
        binding = PurchaseViewBinding.bind(this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.recyclerView.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(SpaceItemDecoration().setSpacing(16.intDpToPx(), 16.intDpToPx(), 0))
            // A null item animator turns off RecyclerView's change animations, so selection and
            // price updates redraw rows without the default fade.
            it.itemAnimator = null
        }

        binding.refreshLayout.let {
            it.setHeaderHeight(60f)
            it.setHeaderMaxDragRate(2f)
            // The pull only starts the presenter; the spinner is stopped in the listener callbacks
            // below.
            it.setOnRefreshListener { refreshLayout ->
                presenter.refresh()
            }
        }

        presenter.setListener(object : RefreshLoadListDataPresenter.Listener() {
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                // Passes onlyUpdateUI = false, unlike selectPosition's default of true, so the
                // first row goes through the adapter's full selection handling after each
                // successful refresh.
                selectPosition(0, false)
                binding.refreshLayout.finishRefresh(0, true, hasMore)
                needRefresh = false
            }

            // Load-more callbacks are left empty; this view handles only refresh.
            override fun onLoadMoreError(code: Int, msg: String) {
            }

            override fun onLoadMoreComplete(hasMore: Boolean) {
            }

            override fun onRefreshError(code: Int, msg: String) {
                binding.refreshLayout.finishRefresh(false)
            }
        })
        // The presenter is attached only if host resolves during construction; nothing in this
        // class attaches it later.
        this.host?.let {
            presenter.attach(it)
        }
    }

    fun autoRefresh() {
        // The guard keeps a refresh that is already running from being restarted.
        if (!isRefreshing()) {
            binding.refreshLayout.autoRefresh()
        }
    }

    /**
     * Hides the placeholder only when the image fails to load; on success the placeholder keeps
     * the visibility that setDataList gave it.
     */
    class HeaderImageListener(private val view: View) : ImageLoadListener<Drawable> {
        override fun onLoadFailed(e: Exception?, model: Any?): Boolean {
            view.findViewById<View>(IdRes.headerPlaceholder).visibility = View.GONE
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any?): Boolean {
            return false
        }

    }

    fun setDataList(listInfo: RechargeListInfo) {
        // A null rechargeList leaves the view unchanged, including the presenter's type and the
        // current header.
        val list = listInfo.rechargeList ?: return

        // Set before anything else so later pulls request this type.
        presenter.rechargeTypeId = listInfo.id
        // Old headers are removed first so that repeated calls do not stack headers; a fresh
        // header is inflated each time.
        adapter.removeHeaders()
        val headerView = getHeaderView()
        headerView.findViewById<ImageView>(IdRes.headerImage).let {
            val  placeholder = headerView.findViewById<View>(IdRes.headerPlaceholder)
            // The placeholder is shown again before every load, and HeaderImageListener hides it
            // if the load fails.
            placeholder.visibility = View.VISIBLE
            FileDownloaderFacade.httpLoader.load(headerView.context, it, ImageRequestOptions(listInfo.resourceImageUrl).apply {
                requestListener = HeaderImageListener(headerView)
            })
        }

        val pair = getGroupBuying()
        headerView.findViewById<TextView>(IdRes.groupBuyingText).let { textView ->
            textView.visibility = if (pair != null) View.VISIBLE else View.GONE
            if (pair != null) {
                textView.text = pair.first
                textView.setOnClickFastListener {
                    // The click opens the config's url part and records the analytics action.
                    ServiceLocator.get(CGServiceRouterProvider::class.java).openWebPage(textView.context, pair.second)
                    ServiceLocator.get(Analytics3::class.java).trackAction("purchase_activity_click")
                }
            }
        }

        adapter.addHeader(headerView)
        // The initial items come from the argument and not from the network; a later refresh
        // fetches this type again.
        presenter.submitList(list)
    }

    // The config value has the form "text##url"
    private fun getGroupBuying(): Pair2<String, String> ? {
        val remoteConfig = ServiceLocator.get(RemoteConfig::class.java)
        val appId = RemoteConfig.GROUP_PURCHASE
        val groupBuyingConfig = remoteConfig.getString(appId, "group_buying") ?: return null
        if (groupBuyingConfig.isBlank()) return null
        val values = groupBuyingConfig.split("##")
        // Examples: "Join##page" gives ("Join", "page"); "Join" has one part and gives null;
        // "Join##" has a blank url and gives null; "a##b##c" ignores the third part and gives
        // ("a", "b").
        if (values.size <= 1) return null
        val text = values[0]
        val url = values[1]
        return if (text.isNotBlank() && url.isNotBlank()) {
            Pair2.create(text, url)
        } else null
    }

    private fun getHeaderView(): View {
        // Inflated against the RecyclerView for its layout params, but not attached; the adapter
        // places it as a header.
        return  LayoutInflater.from(context).inflate(StyleRes.headerLayout, binding.recyclerView, false)
    }

    fun addScrollListener(onScrollListener: RecyclerView.OnScrollListener) {
        binding.recyclerView.addOnScrollListener(onScrollListener)
    }

    fun updatePrice(rechargeInfo: RechargeInfo, computePriceResponse: ComputePriceResponse) {
        adapter.updatePrice(rechargeInfo, computePriceResponse)
    }

    fun clearSelection() {
        adapter.clearSelection()
    }

    fun resetSelection() {
        adapter.resetSelection()
    }

    fun isRefreshing() = binding.refreshLayout.isRefreshing

    fun isAtTop(): Boolean {
        // canScrollVertically(-1) is false once the list cannot scroll further up, which means it
        // is at the top.
        return !binding.recyclerView.canScrollVertically(-1)
    }

    fun setSelectedRecharge(rechargeId: String, originalPrice: Int) {
        adapter.setSelectedRecharge(rechargeId, originalPrice)
    }

    fun selectPosition(position: Int, onlyUpdateUI: Boolean = true) {
        adapter.selectPosition(position, onlyUpdateUI)
    }

    fun setItemSelectListener(listener: (RechargeInfo) -> Unit) {
        adapter.setItemSelectListener(listener)
    }
}
