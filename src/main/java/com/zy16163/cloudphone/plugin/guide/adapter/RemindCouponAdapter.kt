/*
 * Binds a fixed list of coupons. Each row shows a value text with a smaller ￥ prefix and 折 suffix,
 * an optional use condition, the name and an expiry date. The use button calls the click listener
 * first and then posts a RechargeType built with no arguments on the default EventBus. The list is
 * given at construction and getItemCount reads its size, so the positions passed to bind index
 * into that list.
 */
package com.zy16163.cloudphone.plugin.guide.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zy16163.cloudphone.core.DateUtils
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.ItemRemindCouponBinding
import com.zy16163.cloudphone.core.RechargeType
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.makeGone
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.makeVisible
import com.zy16163.cloudphone.core.spToPx
import com.zy16163.cloudphone.api.data.CouponDetail

class RemindCouponAdapter(
    private val remindCouponList: List<CouponDetail>,
    private val mItemClickListener: ((CouponDetail) -> Unit)?
) :
    RecyclerView.Adapter<RemindCouponAdapter.RemindCouponViewHolder>() {
    inner class RemindCouponViewHolder(
        private val viewBinding: ItemRemindCouponBinding
    ) :
        RecyclerView.ViewHolder(viewBinding.root) {

        fun bind(position: Int) {
            // The position indexes the list directly, with no header offset.
            val data = remindCouponList[position]
            // 缩小￥符号和末尾“折”字的字号
            val spannableStr = SpannableString(data.couponDesc)
            val couponDesc = data.couponDesc
            if (couponDesc?.getOrNull(0) == '￥') {
                // 12.spToPx() converts 12sp to pixels, and the absolute-size span takes that pixel
                // value.
                val textSize = AbsoluteSizeSpan(12.spToPx())
                spannableStr.setSpan(
                    textSize,
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            data.couponDesc?.let {
                if (it.getOrNull(0) == '￥') {
                    val textSize = AbsoluteSizeSpan(12.spToPx())
                    // The span covers only index 0, the ￥ character, and does not grow over text
                    // inserted at either edge.
                    spannableStr.setSpan(textSize, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // Only the first 折 is checked: for "8.5折" indexOf is 3 and length - 1 is 3, so the
                // last character shrinks; when 折 also appears earlier, indexOf stops at the
                // earlier one and the suffix keeps its full size.
                if (it.isNotEmpty() && it.indexOf("折") == it.length - 1) {
                    val textSize = AbsoluteSizeSpan(12.spToPx())
                    spannableStr.setSpan(textSize, it.length - 1, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            viewBinding.couponValueText.text = spannableStr

            // 使用条件
            if (data.hint.isNullOrBlank()) {
                // The divider and the condition text are hidden together when the hint is null or
                // blank.
                viewBinding.guideCouponLeftDivider.makeGone()
                viewBinding.guideCouponUseCondition.makeGone()
            } else {
                // The condition view is shown again in this branch and its text is set, so
                // a holder reused after a hidden state shows that view.
                viewBinding.guideCouponLeftDivider.makeVisible()
                viewBinding.guideCouponUseCondition.makeVisible()
                viewBinding.guideCouponUseCondition.text = data.hint
            }
            viewBinding.couponNameText.text = data.name
            viewBinding.guideCouponUseBtn.setOnClickFastListener {
                mItemClickListener?.invoke(data)
                // This event carries no type id, unlike the one posted by the guide screen's
                // confirm button, and it is posted after the listener has run.
                EventBus.getDefault().post(RechargeType())
            }

            // expireTimeSecond is in seconds and is multiplied by 1000 for milliseconds, so
            // 1700000000 becomes 1700000000000. When it is null the text is cleared, so a reused
            // holder does not keep another coupon's date.
            viewBinding.expireTimeText.text = data.expireTimeSecond?.toLong()?.let {
                StringIds.coupon_expire_time.getStringFormatted(DateUtils.formatSlashDate(it * 1000))
            } ?: ""
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RemindCouponViewHolder {
        val binding = ItemRemindCouponBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return RemindCouponViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RemindCouponViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // The count comes from the list passed to the constructor, which the adapter never
        // changes.
        return remindCouponList.size
    }
}
