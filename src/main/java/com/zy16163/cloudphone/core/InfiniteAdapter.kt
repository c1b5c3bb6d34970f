/*
 * Makes a ViewPager cycle by reporting a huge page count and mapping every page back with modulo.
 * Subclasses give the real count and create each view, and bindItemView must add the view to the
 * container, since destroyItem removes it from there.
 */
package com.zy16163.cloudphone.core

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager adapter that repeats its [getRealCount] pages endlessly; page n shows item n modulo the
 * real count.
 */
abstract class InfiniteAdapter : PagerAdapter() {

    abstract fun getRealCount(): Int

    abstract fun createItemView(container: ViewGroup, position: Int): View

    /**
     * Fills [view] for item [position] and adds it to [container].
     */
    abstract fun bindItemView(container: ViewGroup, position: Int, view: View)

    /**
     * A single page does not repeat.
     */
    override fun getCount(): Int {
        val realCount = getRealCount()
        // Zero items gives zero pages, so instantiateItem is never asked for a page and never
        // divides by zero; two or more items give Int.MAX_VALUE pages.
        return if (realCount <= 1) realCount else Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Example: with 3 items, page 7 shows item 1.
        val realPosition = position % getRealCount()
        val view = createItemView(container, realPosition)
        bindItemView(container, realPosition, view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
