/*
 * Gives view types with no registered delegate a bare, empty View, so such rows still get a holder
 * but show nothing.
 */
package com.zy16163.cloudphone.core

import android.view.View
import android.view.ViewGroup

/**
 * Used for view types no delegate was registered for: an empty row that binds nothing.
 */
class DefaultItemDelegate : ItemDelegate<BaseViewHolder, Any>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(View(parent.context))
    }
}
