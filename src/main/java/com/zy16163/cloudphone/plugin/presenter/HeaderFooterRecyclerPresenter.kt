/*
 * Connects diff output to a HeaderFooterRecyclerAdapter. On attach the presenter registers itself
 * as the list callback. Each update pushes the current items into the adapter with setContents
 * before passing on the position event, so the adapter's data already matches when it notifies.
 */
package com.zy16163.cloudphone.plugin.presenter

import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter
import androidx.recyclerview.widget.ListUpdateCallback as ListUpdateListener
import com.zy16163.cloudphone.core.Logger2
import androidx.lifecycle.LifecycleOwner

abstract class HeaderFooterRecyclerPresenter<T>(
    val adapter: HeaderFooterRecyclerAdapter<*, T>
) : AbstractListDataPresenter<T>(),
    ListUpdateListener {

    private val tag2: String = "HeaderFooterRecyclerPresenter"

    override fun onInserted(position: Int, count: Int) {
        Logger2.trace(tag2, "onInserted, position $position, count $count")
        adapter.setContents(items)
        // When the insert count equals the whole list, a full refresh replaces the ranged insert.
        // Example: loading 10 items into an empty list gives onInserted(0, 10) and triggers
        // notifyDataSetChanged.
        if (itemsSize == count) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.onInserted(position, count)
        }
    }

    override fun onRemoved(position: Int, count: Int) {
        Logger2.trace(tag2, "onRemoved, position $position, count $count")
        adapter.setContents(items)
        adapter.onRemoved(position, count)
    }

    override fun onMoved(fromPosition: Int, count: Int) {
        Logger2.trace(tag2, "onMoved, from $fromPosition, count $count")
        adapter.setContents(items)
        adapter.onMoved(fromPosition, count)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        Logger2.trace(tag2, "onChanged, position $position, count $count")
        adapter.setContents(items)
        adapter.onChanged(position, count, payload)
    }

    override fun attach(lifecycleOwner: LifecycleOwner) {
        super.attach(lifecycleOwner)
        // Registered after super.attach, so the presenter is already observing when it becomes the
        // callback.
        setListCallback(this)
        Logger2.trace(tag2, "onAttach")
    }
}
