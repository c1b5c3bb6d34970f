/*
 * Supplies banner pages to an InfiniteAdapter: each created page is a rounded frame with a
 * fast-click listener, and each bound page is tagged with its banner, gets its image loaded and is
 * recorded as exposed. When the recorded count reaches the banner count, reportExpose logs the
 * positions and clears them; setBanners also clears them. Clicks read the tag back to find the
 * banner and its index for the listener.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zy16163.cloudphone.api.resource.data.ResourceIconInfo
import com.zy16163.cloudphone.commonui.view.RoundCornerFrameLayout

class NormalBannerAdapter : InfiniteAdapter(), View.OnClickListener {
    private val banners = ArrayList<ResourceIconInfo>()
    private var clickListener: OnBannerClickListener? = null


    private var cornerRadius = 0f

    override fun getRealCount(): Int {
        return banners.size
    }

    override fun bindItemView(container: ViewGroup, position: Int, view: View) {
        // The tag lets onClick recover the banner without knowing the view's position.
        view.tag = banners[position]
        FileDownloaderFacade.httpLoader.loadImage(
            container.getContext(),
            view.findViewById<ImageView>(ResourceIds2.bannerImage),
            banners[position].image
        )
        container.addView(view)
        exposedPositions.add(position)
        // every page has been shown once
        if (exposedPositions.size == banners.size) {
            reportExpose()
        }
    }

    override fun createItemView(container: ViewGroup, position: Int): View {
        val view = LayoutInflater.from(container.getContext())
            .inflate(LayoutIds.bannerItem, container, false)
        view.setOnClickFastListener(this)
        (view as RoundCornerFrameLayout).cornerRadius = cornerRadius
        return view
    }

    private val exposedPositions = ArrayList<Int>()
    fun reportExpose() {
        Logger2.log(TAG, "report expose, $exposedPositions")
        exposedPositions.clear()
    }

    fun setBanners(banners: List<ResourceIconInfo>) {
        this.banners.clear()
        this.banners.addAll(banners)
        // Clearing here keeps old positions from counting toward the new list's exposure.
        exposedPositions.clear()
    }

    override fun onClick(v: View?) {
        Logger2.log(TAG, "click view $v")
        val clickData = v?.getTag()
        if (clickData is ResourceIconInfo) {
            // indexOf returns the first equal entry, or -1 when the tagged banner is no longer in
            // the list after setBanners.
            val index = banners.indexOf(clickData)
            clickListener?.onBannerClick(index, clickData)
        }
    }

    interface OnBannerClickListener {
        fun onBannerClick(i: Int, data: ResourceIconInfo?)
    }

    companion object {
        private const val TAG = "NormalBannerAdapter"
    }

    fun setClickListener(clickBannerListener: OnBannerClickListener) {
        this.clickListener = clickBannerListener
    }
}
