package com.zy16163.cloudphone.core

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spaces the rows of a vertical list or grid: [setSpacing] gives the gaps between columns and
 * rows and the margins at the sides, the top and the bottom; cells of a grid keep equal widths.
 * Positions the skip filter accepts (headers, footers) get no spacing.
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * Tells which adapter positions get no spacing.
     */
    fun interface Filter {
        fun check(position: Int): Boolean
    }

    private var horizontal = 0
    private var vertical = 0
    private var horizontalEdge = 0
    private var topEdge = 0
    private var bottomEdge = 0
    private var skipFilter: Filter? = null

    fun setSpacing(
        horizontal: Int,
        vertical: Int,
        horizontalEdge: Int = 0,
        topEdge: Int = 0,
        bottomEdge: Int = 0,
    ): SpaceItemDecoration {
        this.horizontal = horizontal
        this.vertical = vertical
        this.horizontalEdge = horizontalEdge
        this.topEdge = topEdge
        this.bottomEdge = bottomEdge
        return this
    }

    fun setSkipFilter(filter: Filter): SpaceItemDecoration {
        skipFilter = filter
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION || isSkipped(position)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val layoutManager = parent.layoutManager
        var spanCount = 1
        var column = 0
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
            column = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = layoutManager.spanCount
            column = (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: 0
        }
        // Every column gets the same share of the side margins and gaps, so the cells are equally
        // wide: the first starts at the side margin and each next one a gap after the previous.
        val share = (2 * horizontalEdge + (spanCount - 1) * horizontal) / spanCount
        val left = horizontalEdge + column * (horizontal - share)
        outRect.left = left
        outRect.right = share - left

        val row = rowOf(layoutManager, position, spanCount)
        val firstRow = rowOf(layoutManager, firstContentPosition(itemCount), spanCount)
        val lastRow = rowOf(layoutManager, lastContentPosition(itemCount), spanCount)
        outRect.top = if (row == firstRow) topEdge else vertical
        outRect.bottom = if (row == lastRow) bottomEdge else 0
    }

    private fun isSkipped(position: Int): Boolean = skipFilter?.check(position) == true

    private fun rowOf(layoutManager: RecyclerView.LayoutManager?, position: Int, spanCount: Int): Int {
        return if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)
        } else {
            position / spanCount
        }
    }

    private fun firstContentPosition(itemCount: Int): Int {
        var p = 0
        while (p < itemCount - 1 && isSkipped(p)) p++
        return p
    }

    private fun lastContentPosition(itemCount: Int): Int {
        var p = itemCount - 1
        while (p > 0 && isSkipped(p)) p--
        return p
    }
}
