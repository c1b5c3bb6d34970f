/*
 * Shows a dialog that lists coupons in a RecyclerView and lets the user pick one. Clicking a row
 * stores it in selectedCoupon. The confirm button passes that choice to onCouponConfirmed, unless
 * its type is init_price, and then closes the dialog. When the dialog is created, the first coupon
 * matching selectedCouponType is highlighted.
 */
package com.zy16163.cloudphone.api.dialog

import android.app.Activity
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.zy16163.cloudphone.commonui.dialog.BaseDialog
import com.zy16163.cloudphone.core.BottomCouponDetailBinding
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.adapter.CouponListAdapter
import com.zy16163.cloudphone.api.data.CouponDetail

class BottomCouponDetailDialog(ac: Activity,
                               private val couponDetailList: List<CouponDetail>,
                               private val selectedCouponType: String?,
                               var onCouponConfirmed: ((coupon: CouponDetail?) -> Unit)?)
    : BaseDialog(ac) {

    private lateinit var mViewBinding: BottomCouponDetailBinding
    var selectedCoupon: CouponDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewBinding = BottomCouponDetailBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        super.onCreate(savedInstanceState)
        mViewBinding.closeBtn.setOnClickFastListener { dismiss() }
        mViewBinding.confirmBtn.setOnClickFastListener {
            // A null selection also passes this check, because null is not init_price, so the
            // callback can receive null. An init_price choice closes the dialog without calling
            // the callback.
            if (selectedCoupon?.couponType != "init_price") {
                onCouponConfirmed?.invoke(selectedCoupon)
            }
            dismiss()
        }

        val couponListAdapter = CouponListAdapter()
        mViewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            SpaceItemDecoration()
                .setSpacing(0, 16.intDpToPx(), 16.intDpToPx(), 0)
                .let { addItemDecoration(it) }
            // Turns off RecyclerView item animations for this list.
            itemAnimator = null
        }
        couponListAdapter.setContents(couponDetailList)
        couponListAdapter.setOnItemClickListener { selectedCoupon = it }

        // Highlights only the first coupon of the given type; no match or a null type leaves
        // nothing highlighted. This does not set selectedCoupon, so confirming without a click
        // sends null.
        selectedCouponType?.let { ct ->
            val index = couponDetailList.indexOfFirst { it.couponType == ct }
            if (index >= 0) {
                couponListAdapter.setSelectedPosition(index)
            }
        }
        mViewBinding.recyclerView.adapter = couponListAdapter
    }
}
