/*
 * Lets adapters set clicks, selection and haptics on itemView through one holder.
 */
package com.zy16163.cloudphone.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of the app's adapters: click handling and the selected state act on the whole row.
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setOnClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
    }

    fun setSelectedState(selected: Boolean) {
        itemView.isSelected = selected
    }

    /**
     * The selected state lives on itemView, so a recycled row keeps it until it is set again.
     */
    fun isSelected(): Boolean = itemView.isSelected

    fun toggle() {
        // Flips whatever state the view holds, including one left over from a recycled row.
        itemView.isSelected = !itemView.isSelected
    }

    /**
     * Gives the tap a haptic tick, for rows whose click handler does not open anything.
     */
    fun playClickFeedback() {
        itemView.performHaptic()
    }
}
