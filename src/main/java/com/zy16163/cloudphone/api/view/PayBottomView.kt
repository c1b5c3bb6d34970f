package com.zy16163.cloudphone.api.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorIds
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.DrawableIds
import com.zy16163.cloudphone.core.EditTextHelper
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.OrderRouterProvider
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ServiceLocator2
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.StyleableIds
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.failureCode
import com.zy16163.cloudphone.core.localizedErrorMsg
import com.zy16163.cloudphone.core.getColor
import com.zy16163.cloudphone.core.getDrawable
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.getViewActivity
import com.zy16163.cloudphone.core.getHostOrActivity
import com.zy16163.cloudphone.core.setDebouncedClickAction
import com.zy16163.cloudphone.core.setVisible
import com.zy16163.cloudphone.core.hide
import com.zy16163.cloudphone.api.data.ComputePriceResponse
import com.zy16163.cloudphone.api.data.PayOrderExtra
import com.zy16163.cloudphone.api.data.PayOrderParam
import com.zy16163.cloudphone.api.data.RechargeInfo
import com.zy16163.cloudphone.api.dialog.BottomCouponDetailDialog
import com.zy16163.cloudphone.network.CGService
import com.zy16163.cloudphone.core.PayBottomViewBinding

class PayBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var binding = PayBottomViewBinding.inflate(LayoutInflater.from(context), this)

    var onSelectedCouponChanged: ((RechargeInfo, ComputePriceResponse) -> Unit)? = null

    private var useTextCount: Boolean = false

    init {
        binding.root.apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            background = getDrawable(ColorIds.panelBackground)
        }
        orientation = VERTICAL
        binding.payCountAddBtn.setDebouncedClickAction {
            val newCount = getCurrentCount() + 1
            // Taps past maxCount are ignored here, even though updateCountButtons normally
            // disables the button first.
            if (newCount > maxCount) return@setDebouncedClickAction
            // Clearing the coupon before recomputing lets the server choose the best coupon for
            // the new count.
            currentRechargeInfo?.clearSelectedCoupon()
            computePrice(newCount) { response ->
                currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                updateCouponView(response)
                applyCountAndPrice(newCount, response.effectivePrice)
            }
        }
        binding.payCountSubBtn.setDebouncedClickAction {
            val newCount = getCurrentCount() - 1
            if (newCount < minCount) return@setDebouncedClickAction
            currentRechargeInfo?.clearSelectedCoupon()
            computePrice(newCount) { response ->
                currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                updateCouponView(response)
                applyCountAndPrice(newCount, response.effectivePrice)
            }
        }
        binding.payBtn.setDebouncedClickAction {
            ServiceLocator.get(Analytics3::class.java).track("purchase_order_submit")
            val payCount = getCurrentCount()
            val totalPrice = getCurrentTotalPrice()
            val activity = getViewActivity() as? FragmentActivity
            // The order is opened only when a positive total and count are shown and a recharge id
            // is set. The total is read back from the displayed text, not from the last response.
            if (activity != null && totalPrice > 0 && payCount > 0 && currentRechargeInfo?.id != null) {
                ServiceLocator.get(OrderRouterProvider::class.java).openPurchase(
                    context = activity,
                    isVisualActivity = true,
                    order = PayOrderParam(
                        rechargeId = currentRechargeInfo!!.id!!,
                        count = payCount,
                        extra = PayOrderExtra(
                            couponType = lastComputePriceResponse?.couponType,
                            totalPrice = totalPrice,
                        ),
                    ),
                )
            }
        }

        // With use_text_count set, the count is shown as read-only text. Otherwise an editable
        // field is used, which gets focus and the keyboard.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.PayBottomView)
        useTextCount = typedArray.getBoolean(StyleableIds.PayBottomView_use_text_count, false)
        typedArray.recycle()
        if (useTextCount) {
            binding.payCountEditText.hide()
            binding.payCountText.setVisible()
        } else {
            binding.payCountEditText.setVisible()
            binding.payCountText.hide()
            binding.payCountEditText.apply {
                onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    onCountFocusChanged(view, hasFocus)
                }
                // The 300 ms delay lets the view attach and lay out before focus is requested, so
                // the keyboard can open.
                postDelayed({
                    requestFocusAndShowKeyboard()
                }, 300)
            }
        }
        binding.agreementText.text = getStringRes(StringIds.agreementTip)
        EditTextHelper.setup(
            binding.agreementText,
            getStringRes(StringIds.agreementLink),
            false,
            getColor(ColorIds.linkColor)
        ) { view, content ->
            onRechargeClick(context, view, content)
        }
        binding.couponSelectBtn.setDebouncedClickAction {
            val baseActivity = getViewActivity() as? BaseActivity
            if (baseActivity != null) {
                // c is the shrunk lifecycle-bound launch of LifecycleCoroutineScope
                baseActivity.lifecycleScope.c {
                    val rechargeInfo = currentRechargeInfo ?: return@c
                    val rechargeId = rechargeInfo.id ?: return@c
                    when (val result = ServiceLocator2.get(OrderApi::class.java)
                        .getCouponList(rechargeId, getCurrentCount())) {
                        is ApiResult.Success -> {
                            // The dialog highlights the user's last pick first, then the coupon
                            // the server applied in the last computation.
                            val recommend = currentRechargeInfo?.selectedCouponType ?: lastComputePriceResponse?.couponType
                            BottomCouponDetailDialog(
                                activity = baseActivity,
                                coupons = result.value.couponList,
                                recommendCouponType = recommend,
                            ) { couponDetail ->
                                currentRechargeInfo?.selectedCouponType = couponDetail?.couponType ?: "init_price"
                                computePrice(getCurrentCount()) { response ->
                                    currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                                    updateCouponView(response)
                                    applyCountAndPrice(getCurrentCount(), response.effectivePrice)
                                }
                            }.show()
                        }

                        is ApiResult.Failure -> ToastUtils.show(result.localizedErrorMsg())
                        is ApiResult.ErrorResult -> ToastUtils.show(result.errorMsg)
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCouponView(response: ComputePriceResponse){
        // The toast appears only when the server switched to a different real coupon on its own.
        // That means no coupon was chosen by the user, a previous response exists, the type
        // changed, and the new type is not "init_price".
        if (lastComputePriceResponse != null && currentRechargeInfo != null &&
            currentRechargeInfo?.selectedCouponType == null &&
            lastComputePriceResponse?.couponType != response.couponType &&
            response.couponType != "init_price"
        ) {
            ToastUtils.show("已自动为您选中折扣更高优惠")
        }

        // With no user choice, a response without coupons hides the selector. A response priced at
        // "init_price" shows "none available". In both cases the method returns before the generic
        // branch below.
        if (currentRechargeInfo?.selectedCouponType == null) {
            if (response.hasCoupon == false) {
                binding.couponSelectBtn.visibility = View.GONE
                return
            } else if (response.couponType == "init_price") {
                binding.couponSelectBtn.visibility = View.VISIBLE
                binding.couponText.text = "暂无可用"
                binding.couponIcon.setImageResource(DrawableIds.iconSmall)
                return
            }
        }
        binding.couponSelectBtn.visibility = View.VISIBLE
        if (response.couponType == "init_price") {
            binding.couponText.text = "未选择优惠"
            binding.couponIcon.setImageResource(DrawableIds.iconSmall)
        } else {
            binding.couponText.text = "-￥${RechargeInfo.formatPrice(response.reducedValue)}"
            if (response.couponType == "first_purchase") {
                binding.couponIcon.setImageResource(DrawableIds.iconMedium)
            } else if (response.couponType == "group_purchase") {
                binding.couponIcon.setImageResource(DrawableIds.iconHuge)
            } else {
                binding.couponIcon.setImageResource(DrawableIds.iconLarge)
            }
        }
    }

    private fun updateCountButtons(newCount: Int) {
        binding.payCountAddBtn.isEnabled = newCount < maxCount
        binding.payCountSubBtn.isEnabled = newCount > minCount
    }

    private fun computePrice(count: Int, successCallback: (ComputePriceResponse) -> Unit) {
        // Requests for counts below 1, or without a recharge id, are dropped silently, and the
        // callback never runs.
        if (count < 1) return
        if (currentRechargeInfo?.id == null) return
        getHostOrActivity()?.lifecycleScope?.c {
            val orderApi = ServiceLocator2.get(OrderApi::class.java)
            val params = hashMapOf<String, Any>(
                "recharge_id" to currentRechargeInfo!!.id!!,
                "count" to count,
                "include_coupons" to 1,
            )
            // The coupon type is sent only when the user has picked one. Otherwise the server
            // chooses the preferential type itself.
            if (!currentRechargeInfo!!.selectedCouponType.isNullOrBlank()) {
                params["preferential_type"] = currentRechargeInfo?.selectedCouponType!!
            }
            when (val result = orderApi.computePrice(params)) {
                is ApiResult.ErrorResult -> {
                    val errorCode = result.errorCode
                    val errorMsg = result.errorMsg
                    Logger2.e("PayBottomView", "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
                    ToastUtils.show(errorMsg)
                }

                is ApiResult.Failure -> {
                    val errorCode = result.failureCode()
                    val errorMsg = result.localizedErrorMsg()
                    Logger2.e("PayBottomView", "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
                    ToastUtils.show(errorMsg)
                }

                is ApiResult.Success -> {
                    val totalPrice = result.value.effectivePrice
                    Logger2.d("PayBottomView", "totalPrice is $totalPrice")
                    // A result is delivered, and remembered as lastComputePriceResponse, only when
                    // the effective price is above zero. Otherwise the view keeps its previous
                    // count, price and coupon.
                    if (totalPrice > 0) {
                        successCallback.invoke(result.value)
                        // This is stored after the callback runs, so updateCouponView inside the
                        // callback still compares against the previous response.
                        lastComputePriceResponse = result.value
                    }
                }
            }
        }
    }

    private fun onCountFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            KeyboardUtils.showKeyboard(view)
        } else {
            KeyboardUtils.hideKeyboard(view)
        }
    }

    private fun requestFocusAndShowKeyboard() {
        binding.payCountEditText.requestFocus()
        KeyboardUtils.showKeyboard(countView)
    }

    private fun applyCountAndPrice(newCount: Int, newPrice: Double) {
        updateCountButtons(newCount)
        // The watcher is detached while the text is set here. Otherwise this write would schedule
        // another delayed price refresh and clear the selected coupon again.
        countView.removeTextChangedListener(countWatcher)
        countView.text = newCount.toString()
        (countView as? EditText)?.setSelection(newCount.toString().length)
        countView.addTextChangedListener(countWatcher)
        binding.totalPriceText.text = RechargeInfo.formatPrice(newPrice)
    }

    val countView: TextView
        get() = if (useTextCount) binding.payCountText else binding.payCountEditText

    fun setData(rechargeInfo: RechargeInfo?, validStock: Int? = null) {
        if (rechargeInfo == null) {
            currentRechargeInfo = null
            return
        }
        // The selection is cleared on the outgoing recharge info before it is replaced.
        currentRechargeInfo?.clearSelectedCoupon()
        lastComputePriceResponse = null
        currentRechargeInfo = rechargeInfo
        val minPurchaseCount: Int = currentRechargeInfo?.minPurchaseCount ?: 1
        val count: Int
        // When validStock is given, it sets the upper bound and the starting count. If it is at or
        // below the minimum purchase, the count is pinned to that minimum. For example, validStock
        // 2 with minimum 5 gives min = max = count = 5.
        if (validStock != null) {
            if (validStock <= minPurchaseCount) {
                minCount = minPurchaseCount
                maxCount = minPurchaseCount
                count = minPurchaseCount
            } else {
                minCount = minPurchaseCount
                maxCount = validStock
                count = validStock
            }
        } else if ((currentRechargeInfo?.stock ?: 1) == 0) {
            minCount = minPurchaseCount
            maxCount = if (rechargeInfo.productType == "exchange_code") 3000 else 999
            count = minPurchaseCount
        } else if ((currentRechargeInfo?.stock ?: 1) <= minPurchaseCount) {
            minCount = minPurchaseCount
            maxCount = minPurchaseCount
            count = minPurchaseCount
        } else {
            minCount = minPurchaseCount
            maxCount = currentRechargeInfo?.stock ?: 1
            count = minPurchaseCount
        }
        computePrice(count) { response ->
            currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
            updateCouponView(response)
            applyCountAndPrice(count, response.effectivePrice)
        }
    }

    /**
     * Unparseable text, such as an empty field, counts as 1.
     */
    fun getCurrentCount(): Int {
        return try {
            countView.text.toString().toInt()
        } catch (_: Exception) {
            1
        }
    }

    /**
     * Unparseable text gives 0.0, which blocks the pay button.
     */
    fun getCurrentTotalPrice(): Double {
        return try {
            binding.totalPriceText.text.toString().toDouble()
        } catch (_: Exception) {
            0.0
        }
    }

    /**
     * Posted after a 500 ms pause in typing, so only the last count typed reaches the server. The
     * request uses the clamped value captured when the runnable runs, and the result is applied
     * with pendingCount as it stands when the response arrives.
     */
    private var refreshRunnable: Runnable? = Runnable {
        val count = pendingCount
        if (count > 0) {
            computePrice(count) { response ->
                currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                updateCouponView(response)
                applyCountAndPrice(pendingCount, response.effectivePrice)
            }
        }
    }

    private var pendingCount: Int = 0

    /**
     * This sets the values without a server call. The watcher is detached while writing, so no
     * refresh is triggered. The coupon row is redrawn from the last stored response.
     */
    fun setCountAndTotal(count: Int, totalPrice: Double) {
        applyCountAndPrice(count, totalPrice)
        (countView as? EditText)?.setSelection(count.toString().length)
        lastComputePriceResponse?.let {
            updateCouponView(it)
        }
    }

    private var countWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Any earlier pending refresh is removed first, so a burst of keystrokes produces one
            // price request.
            val runnable = refreshRunnable ?: return
            MainThreadDispatcher.mainHandler.removeCallbacks(runnable)
            // Text that is empty or not a number becomes 0 and is then raised to minCount. For
            // example, "abc" with minCount 1 gives 1, and "5000" with maxCount 999 gives 999. The
            // field's text itself is left as typed.
            pendingCount = s.toString().toIntOrNull() ?: 0
            if (pendingCount < minCount) pendingCount = minCount
            if (pendingCount > maxCount) pendingCount = maxCount
            updateCountButtons(pendingCount)
            // A changed count drops any coupon the user picked, so the next price computation
            // falls back to the server's default choice.
            currentRechargeInfo?.clearSelectedCoupon()
            MainThreadDispatcher.mainHandler.postDelayed(runnable, 500)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }

    /**
     * These fields are shared by every PayBottomView instance. setData on one view changes the
     * recharge info, bounds and last price seen by all others.
     */
    companion object {
        private var currentRechargeInfo: RechargeInfo? = null
        private var lastComputePriceResponse: ComputePriceResponse? = null
        private var maxCount: Int = 0
        private var minCount: Int = 0

        private fun onRechargeClick(context: Context, view: View, content: String) {
            ServiceLocator.get(CGServiceRouterProvider::class.java)
                .openWebPage(context, CGService.agreementUrl, null)
        }
    }
}
