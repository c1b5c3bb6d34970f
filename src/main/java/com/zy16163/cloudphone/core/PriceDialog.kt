/*
 * Wraps one PayBottomView in a dialog: the constructor seeds its count and total, a coupon
 * listener can be attached, and afterwards currentCount and currentTotalPrice read whatever the
 * bar holds at that moment.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.os.Bundle
import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.view.PayBottomView
import com.zy16163.cloudphone.commonui.dialog.BaseDialog

/**
 * A bottom sheet holding its own pay bar, started from the given count and total; after it closes
 * the caller reads the count and total the user left in it.
 */
class PriceDialog(activity: Activity, count: Int, totalPrice: Double) : BaseDialog(activity) {

    /**
     * Built in the constructor, before the dialog is shown, so the init block and the coupon
     * setter can use it while the dialog is still closed.
     */
    val bottomView = PayBottomView(activity)

    init {
        bottomView.setCountAndTotal(count, totalPrice)
    }

    /**
     * Read live from the bar on each access, so it reflects the user's last change and not the
     * count given to the constructor.
     */
    val currentCount: Int
        get() = bottomView.getCurrentCount()

    val currentTotalPrice: Double
        get() = bottomView.getCurrentTotalPrice()

    /** Called when a coupon change in this pay bar recomputes the price. */
    fun setSelectedCouponListener(listener: ((RechargeInfo, ComputePriceResponse) -> Unit)?) {
        // Passing null removes the listener.
        bottomView.onSelectedCouponChanged = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pay bar is set as the content before BaseDialog.onCreate runs.
        setContentView(bottomView)
        super.onCreate(savedInstanceState)
    }
}
