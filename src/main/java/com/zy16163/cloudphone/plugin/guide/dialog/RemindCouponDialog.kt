/*
 * Shows a coupon reminder dialog. onCreate inflates the binding, sets it as content and blocks
 * outside-touch dismissal before calling super. It then picks the tip image and text from
 * remindType and lists couponList through RemindCouponAdapter. The adapter's callback and the
 * close button both end in dismiss().
 */
package com.zy16163.cloudphone.plugin.guide.dialog

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.RemindCouponBinding
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.TipImageRes
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.api.data.CouponDetail
import com.zy16163.cloudphone.plugin.guide.adapter.RemindCouponAdapter

class RemindCouponDialog(
    private val ac: AppCompatActivity,
    private val remindType: String,
    private val couponList: List<CouponDetail>,
) : CustomDialog(ac) {

    companion object {
    }

    private lateinit var mViewBinding: RemindCouponBinding
    private lateinit var mAdapter: RemindCouponAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewBinding = RemindCouponBinding.inflate(layoutInflater)
        setContentView2(mViewBinding.root)
        setCancelOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        // Only the exact value "acquire" selects the acquire image and text; any other remindType,
        // empty included, gets the default pair.
        mViewBinding.tipImage.setImageResource(
            if (remindType == "acquire") TipImageRes.acquireTipImage
            else TipImageRes.defaultTipImage
        )

        mViewBinding.tipText.text = (if (remindType == "acquire") StringIds.acquireTipText
            else StringIds.defaultTipText).getStringRes()

        // The lambda handed to the adapter closes this dialog whenever the adapter invokes it.
        mAdapter = RemindCouponAdapter(couponList) {
            dismiss()
        }
        mViewBinding.recyclerView.let { view ->
            view.adapter = mAdapter
            view.layoutManager = LinearLayoutManager(view.context)
            // A null item animator turns off RecyclerView's default item change animations.
            view.itemAnimator = null
            view.addItemDecoration(SpaceItemDecoration().setSpacing(0, 8.intDpToPx(), 0, 0))
        }

        mViewBinding.guideCouponCloseBtn.setOnClickFastListener {
            dismiss()
        }
    }
}
