/*
 * A RecyclerView adapter that orders positions as headers, then content items, then footers,
 * taking the content count from contents. Each header or footer view uses its own hashCode as its
 * view type, which lets onCreateViewHolder find that view and wrap it, while content types and
 * holders come from the subclass. Binding is forwarded only for content positions. As a
 * ListUpdateCallback it shifts positions reported for contents by the header count before
 * notifying. Headers and footers are widened to the full row in grid, staggered and plain layouts,
 * but flexbox items keep their own width.
 */
package com.zy16163.cloudphone.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback as ListUpdateListener
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager
import java.util.LinkedList

/**
 * One position per [T] item; supports fixed header and footer views around the content items.
 */
abstract class HeaderFooterRecyclerAdapter<VH : RecyclerView.ViewHolder, T>
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ListUpdateListener,
    View.OnClickListener, View.OnLongClickListener {

    private class HeaderFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    private val tag = "HeaderFooterRecyclerAdapter"
    private val headers = LinkedList<View>()
    val contents = LinkedList<T>()
    private val footers = LinkedList<View>()

    abstract fun getContentItemViewType(position: Int): Int
    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun onBindContentViewHolder(holder: VH, position: Int, payloads: List<Any>?)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header views are matched before footer views. A content view type that happens to equal
        // a header's hashCode would also resolve to that header.
        headers.firstOrNull { it.hashCode() == viewType }?.let { header ->
            removeFromParent(header)
            return HeaderFooterViewHolder(header)
        }
        footers.firstOrNull { it.hashCode() == viewType }?.let { footer ->
            removeFromParent(footer)
            return HeaderFooterViewHolder(footer)
        }
        return onCreateContentViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The adapter position is passed unchanged, headers included. With 2 headers, position 2
        // is contents[0], which toContentPosition gives.
        if (position >= headers.size && position < getFooterStartIndex()) {
            @Suppress("UNCHECKED_CAST")
            onBindContentViewHolder(viewHolder as VH, position, payloads)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (position >= headers.size && position < getFooterStartIndex()) {
            @Suppress("UNCHECKED_CAST")
            onBindContentViewHolder(viewHolder as VH, position, null)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderPosition(position) -> headers[position].hashCode()
            // Example: 1 header and 3 contents put footers at position 4, so position 5 maps to
            // footers[1].
            isFooterPosition(position) -> footers[position - getFooterStartIndex()].hashCode()
            else -> getContentItemViewType(position)
        }
    }

    private fun getFooterStartIndex(): Int = headerCount + contentCount

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val lm = recyclerView.layoutManager
        if (lm is GridLayoutManager) {
            val layoutManager = lm
            // The lookup is installed only when the adapter is attached to a GridLayoutManager.
            // Header and footer rows take every span, while content items take one.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (isHeaderPosition(position) || isFooterPosition(position)) {
                        layoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Holders without layout params are left untouched.
        val lp = holder.itemView.layoutParams ?: return
        if (isHeaderPosition(holder.adapterPosition) || isFooterPosition(holder.adapterPosition)) {
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            } else if (lp is FlexboxLayoutManager.LayoutParams) {
                // flexbox items keep their own width
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            holder.itemView.layoutParams = lp
        }
    }

    fun addFooter(footer: View) {
        if (footers.contains(footer)) return
        footer.minimumHeight = footer.minimumHeight.coerceAtLeast(1)
        footers.add(footer)
        // The new footer is the last item, so itemCount - 1 is its position.
        notifyHeaderInserted(itemCount - 1)
    }

    fun addHeader(header: View) {
        if (headers.contains(header)) return
        headers.add(header)
        notifyHeaderInserted(headers.size - 1)
    }

    fun removeHeaders() {
        // This notifies before clearing, so itemCount still includes the headers being removed.
        notifyHeadersRemoved(0, headers.size)
        headers.clear()
    }

    fun removeFooter(footer: View) {
        val i = footers.indexOf(footer)
        if (i >= 0) {
            footers.remove(footer)
            // getFooterStartIndex does not depend on footers, so it gives the same start after the
            // removal.
            notifyHeaderRemoved(getFooterStartIndex() + i)
        }
    }

    /**
     * This sends no change notification.
     */
    open fun setContents(list: List<T>) {
        contents.clear()
        contents.addAll(list)
    }

    fun toContentPosition(position: Int): Int {
        // With 2 headers, position 3 becomes content index 1. Any header or footer position gives
        // -1.
        return if (isHeaderPosition(position) || isFooterPosition(position)) -1 else position - headers.size
    }

    val headerCount: Int get() = headers.size
    fun notifyHeaderInserted(position: Int) = notifyHeadersInserted(position, 1)
    fun notifyHeaderRemoved(position: Int) = notifyHeadersRemoved(position, 1)
    /**
     * Every item after the inserted range is also marked changed so that its bound position
     * refreshes. Example: start 1 and count 2 with 6 items marks positions 3 to 5.
     */
    fun notifyHeadersInserted(start: Int, count: Int) {
        super.notifyItemRangeInserted(start, count)
        super.notifyItemRangeChanged(start + count, itemCount - (start + count))
    }

    fun notifyHeadersRemoved(start: Int, count: Int) {
        super.notifyItemRangeRemoved(start, count)
        // itemCount is read at call time, so the changed range runs from start to the current end.
        super.notifyItemRangeChanged(start, itemCount - start)
    }

    val contentCount: Int get() = contents.size
    fun isFooterPosition(position: Int): Boolean = position >= getFooterStartIndex()
    fun isHeaderPosition(position: Int): Boolean = position < headers.size

    fun notifyRawSingleItemChanged(position: Int) = super.notifyItemChanged(position)
    fun notifyRawItemChanged(position: Int, payload: Any?) = notifyRawRangeChanged(position, 1, payload)
    fun notifyRawItemMoved(fromPosition: Int, toPosition: Int) = super.notifyItemMoved(fromPosition, toPosition)
    fun notifyRawRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = super.notifyItemRangeChanged(positionStart, itemCount, payload)

    override fun onMoved(position: Int, count: Int) {
        // The second argument is treated as a target position and shifted by the header count,
        // just like the first.
        notifyRawItemMoved(position + headers.size, count + headers.size)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        notifyRawRangeChanged(position + headers.size, count, payload)
    }

    /**
     * Content positions from a list diff become adapter positions by adding the header count.
     */
    override fun onInserted(position: Int, count: Int) = notifyHeadersInserted(position + headers.size, count)
    override fun onRemoved(position: Int, count: Int) = notifyHeadersRemoved(position + headers.size, count)

    fun notifyContentItemChanged(position: Int, payload: Any? = null) = notifyRawItemChanged(position + headers.size, payload)

    override fun getItemCount(): Int = headers.size + contents.size + footers.size

    /**
     * These click handlers do nothing here, and subclasses can override them.
     */
    override fun onClick(view: View) = Unit
    override fun onLongClick(v: View): Boolean = false
}
