/*
 * Keeps a list in LiveData and, whenever a new list is set, diffs it against the previous snapshot
 * and sends the insert, remove, move and change events to a ListUpdateCallback. The class is its
 * own DiffUtil.Callback: old positions read currentItems, new positions read the live value, and
 * the snapshot moves forward only after dispatch. attach observes both the LiveData and the
 * owner's lifecycle, and ON_DESTROY calls detach. Subclasses decide item identity and content
 * equality.
 */
package com.zy16163.cloudphone.plugin.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.DiffUtil
import androidx.lifecycle.Observer as DeviceChangeListener
import androidx.recyclerview.widget.ListUpdateCallback as ListUpdateListener
import com.zy16163.cloudphone.core.Logger2
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import java.util.Comparator
import java.util.LinkedList

abstract class AbstractListDataPresenter<T> :
    DiffUtil.Callback(),
    DeviceChangeListener<List<T>>,
    LifecycleEventObserver {

    private var listCallback: ListUpdateListener? = null
    private var comparator: Comparator<T>? = null

    protected var lifecycleOwner: LifecycleOwner? = null
        private set

    /**
     * Null until the first onChanged, which makes the old size 0, so the first list is dispatched
     * entirely as inserts.
     */
    private var currentItems: List<T>? = null
    /**
     * Starts as an empty LinkedList, so items is non-null before any submitList.
     */
    protected val liveItems = MutableValueLiveData<MutableList<T>>().apply { value = LinkedList() }
    val items: MutableList<T> get() = liveItems.value!!
    val itemsSize: Int get() = items.size

    private val tag: String = "AbstractListDataPresenter"

    override fun onChanged(t: List<T>) {
        Logger2.info(tag, "$this, onChanged, newData size:${t?.size}")
        Logger2.debug(tag, "$this, newData: $t")
        // The diff reads liveItems.value through the callbacks below rather than t; when the
        // LiveData observer calls this, they are the same list.
        val diffResult = DiffUtil.calculateDiff(this)
        listCallback?.let { diffResult.dispatchUpdatesTo(it) }
        // Taken after dispatch so the next diff compares against this list. Example: old [a,b,c]
        // and new [a,b,c,d] dispatch onInserted(3, 1), and then the snapshot holds four items.
        currentItems = liveItems.value
    }

    abstract fun areItemsTheSame(oldItem: T?, newItem: T?): Boolean

    abstract fun areContentsTheSame(oldItem: T?, newItem: T?): Boolean

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(
            currentItems?.get(oldItemPosition) as T,
            items[newItemPosition]
        )
    }

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        return areContentsTheSame(
            currentItems?.get(oldItemPosition) as T,
            items[newItemPosition]
        )
    }

    override fun getNewListSize(): Int {
        return items.size
    }

    override fun getOldListSize(): Int {
        return currentItems?.size ?: 0
    }

    fun setListCallback(callback: ListUpdateListener) {
        listCallback = callback
    }

    /**
     * Observing with the owner means updates arrive only while the owner is active. Adding the
     * lifecycle observer lets ON_DESTROY undo both registrations.
     */
    open fun attach(lifecycleOwner: LifecycleOwner) {
        Logger2.info(tag, "$this, onAttach $lifecycleOwner")
        this.lifecycleOwner = lifecycleOwner
        liveItems.observe(lifecycleOwner, this)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    open fun detach() {
        Logger2.info(tag, "$this, onDetach")
        liveItems.removeObserver(this)
        lifecycleOwner?.lifecycle?.removeObserver(this)
    }

    /**
     * The input is copied into a new LinkedList, so the caller's list is not aliased and the
     * LiveData gets a fresh value. LiveData requires that value be set on the main thread.
     */
    fun submitList(items: List<T>) {
        val newItems = LinkedList(items)
        comparator?.let { newItems.sortWith(it) }
        liveItems.value = newItems
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            detach()
        }
    }
}
