/*
 * Routes each content item to an ItemDelegate chosen by the item's type, which creates and binds
 * its view holder inside a HeaderFooterRecyclerAdapter. Delegates are registered per view type,
 * and types without one fall back to a DefaultItemDelegate. Items without data bind through
 * onBind, and items with data bind through onBindPayload.
 */
package com.zy16163.cloudphone.core

import android.view.ViewGroup

open class MultiTypeAdapter : HeaderFooterRecyclerAdapter<BaseViewHolder, DataWrapper>() {
	/**
	 * Keyed by view type, and one delegate may be registered under many types.
	 */
	private val delegateMap = HashMap<Int, ItemDelegate<BaseViewHolder, *>>()
	private val fallbackDelegate = DefaultItemDelegate()

	override fun getContentItemViewType(position: Int): Int {
		// The adapter position is converted before indexing contents.
		val e = contents[toContentPosition(position)]
		return e.type
	}

	override fun onBindContentViewHolder(viewHolder: BaseViewHolder, position: Int, payloads: List<Any>?) {
		val e = contents[toContentPosition(position)]
		val type = e.type
		val data = e.data
		if (data == null) {
			val delegate = delegateMap[type]
			delegate?.onBind(viewHolder, position, type, payloads)
				?: fallbackDelegate.onBind(viewHolder, position, type, payloads)
		} else {
			val delegate = delegateMap[type]
			// Delegates receive the adapter position, not the content index.
			delegate?.onBindPayload(viewHolder, position, type, data, payloads)
				?: fallbackDelegate.onBind(viewHolder, position, type, payloads)
		}
	}

	override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
		val delegate = delegateMap[viewType] ?: fallbackDelegate
		return delegate.onCreateViewHolder(viewGroup, viewType)
	}

	@Suppress("UNCHECKED_CAST")
	fun <T : BaseViewHolder> registerDelegates(viewType: Array<Int>, delegate: ItemDelegate<T, *>) {
		viewType.forEach {
			// The cast is unchecked, and registering a type again replaces its earlier delegate.
			delegateMap[it] = delegate as ItemDelegate<BaseViewHolder, *>
		}
	}

	@Suppress("UNCHECKED_CAST")
	fun <T : BaseViewHolder> registerDelegate(viewType: Int, delegate: ItemDelegate<T, *>) {
		delegateMap[viewType] = delegate as ItemDelegate<BaseViewHolder, *>
	}
}
