/*
 * A bottom purchase panel that holds a purchase count, shows a server-computed total price and
 * coupon, and opens the pay-type dialog. setData sets the item and the count limits, then
 * computePrice asks OrderApi for a price. On success it notifies onSelectedCouponChanged, redraws
 * the coupon row and calls applyCountAndPrice, which records pricedCount and rewrites the count
 * without firing countWatcher. Typed counts go through countWatcher, which clamps them into
 * pendingCount and posts refreshRunnable after 500 ms. currentRechargeInfo,
 * lastComputePriceResponse, minCount and maxCount live in the companion object, so all instances
 * share them.
 */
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
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.StyleableIds
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.failureCode
import com.zy16163.cloudphone.core.localizedErrorMsg
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.getViewActivity
import com.zy16163.cloudphone.core.host
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.makeVisible
import com.zy16163.cloudphone.core.makeGone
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

    /**
     * Invoked with the current item and each successful price response, before the coupon row and
     * count are redrawn, from every pricing path in this class.
     */
    var onSelectedCouponChanged: ((RechargeInfo, ComputePriceResponse) -> Unit)? = null

    /**
     * Read once from the use_text_count attribute in init; it decides whether countView is the
     * plain text view or the editable field.
     */
    private var useTextCount: Boolean = false

    init {
        binding.root.apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            background = ColorIds.panelBackground.getDrawableWithContext()
        }
        orientation = VERTICAL
        // The new count comes from the displayed text, so a half-typed value counts too; with
        // maxCount 5 and 5 shown, the tap is ignored. Clearing the selected coupon lets the server
        // pick a coupon for the new count.
        binding.payCountAddBtn.setOnClickFastListener {
            val newCount = getCurrentCount() + 1
            if (newCount > maxCount) return@setOnClickFastListener
            currentRechargeInfo?.clearSelectedCoupon()
            computePrice(newCount) { response ->
                currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                updateCouponView(response)
                applyCountAndPrice(newCount, response.getEffectivePrice())
            }
        }
        // Mirrors the add button: a step below minCount is ignored, the coupon choice is cleared
        // and the new count is priced before it is shown.
        binding.payCountSubBtn.setOnClickFastListener {
            val newCount = getCurrentCount() - 1
            if (newCount < minCount) return@setOnClickFastListener
            currentRechargeInfo?.clearSelectedCoupon()
            computePrice(newCount) { response ->
                currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                updateCouponView(response)
                applyCountAndPrice(newCount, response.getEffectivePrice())
            }
        }
        binding.payBtn.setOnClickFastListener {
            ServiceLocator.get(Analytics3::class.java).trackAction("purchase_order_submit")
            val payCount = getCurrentCount()
            val totalPrice = getCurrentTotalPrice()
            // A count that has not been priced yet is refreshed first instead of being ordered.
            if (payCount != pricedCount) {
                // Removing the posted callback before running it keeps the debounced refresh from
                // also firing later, so only one request goes out for the pending count.
                refreshRunnable?.let {
                    MainThreadDispatcher.getMainHandler().removeCallbacks(it)
                    it.run()
                }
                return@setOnClickFastListener
            }
            val activity = getViewActivity() as? FragmentActivity
            // An order is placed only inside a FragmentActivity, with a positive shown price and
            // count and an item id; in any other case the tap does nothing. The coupon type sent
            // is the one from the last successful price response.
            if (activity != null && totalPrice > 0 && payCount > 0 && currentRechargeInfo?.id != null) {
                ServiceLocator.get(OrderRouterProvider::class.java).showPayTypeDialog(
                    activity = activity,
                    isPurchase = true,
                    payOrderParam = PayOrderParam(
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

        // The attribute is read after the listeners are set; only the visibility of the two count
        // views and the focus setup depend on it.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.PayBottomView)
        useTextCount = typedArray.getBoolean(StyleableIds.PayBottomView_use_text_count, false)
        typedArray.recycle()
        if (useTextCount) {
            binding.payCountEditText.makeGone()
            binding.payCountText.makeVisible()
        } else {
            binding.payCountEditText.makeVisible()
            binding.payCountText.makeGone()
            binding.payCountEditText.apply {
                onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    onCountFocusChanged(view, hasFocus)
                }
                // The 300 ms delay gives the field time to attach before focus is requested and
                // the keyboard is shown.
                postDelayed({
                    requestFocusAndShowKeyboard()
                }, 300)
            }
        }
        binding.agreementText.text = StringIds.agreementTip.getStringRes()
        // The link part of the agreement text opens the agreement page through onRechargeClick.
        EditTextHelper.setLinkText(
            binding.agreementText,
            StringIds.agreementLink.getStringRes(),
            false,
            ColorIds.linkColor.getColor2()
        ) { view, content ->
            onRechargeClick(context, view, content)
        }
        binding.couponSelectBtn.setOnClickFastListener {
            val baseActivity = getViewActivity() as? BaseActivity
            if (baseActivity != null) {
                // c is the shrunk lifecycle-bound launch of LifecycleCoroutineScope
                baseActivity.lifecycleScope.launchWhenCreated {
                    // The item and its id are read when the coroutine runs, not at tap time; a
                    // missing one ends the click without a request.
                    val rechargeInfo = currentRechargeInfo ?: return@launchWhenCreated
                    val rechargeId = rechargeInfo.id ?: return@launchWhenCreated
                    when (val result = ServiceLocator.get(OrderApi::class.java)
                        .getMyCoupons(rechargeId, getCurrentCount())) {
                        is ApiResult.Success -> {
                            // The preselected coupon is the user's own choice if one exists,
                            // otherwise the coupon the server applied in the last price response.
                            val recommend = currentRechargeInfo?.selectedCouponType ?: lastComputePriceResponse?.couponType
                            BottomCouponDetailDialog(
                                ac = baseActivity,
                                couponDetailList = result.value.getCoupons(),
                                selectedCouponType = recommend,
                            ) { couponDetail ->
                                currentRechargeInfo?.selectedCouponType = couponDetail?.couponType ?: "init_price"
                                computePrice(getCurrentCount()) { response ->
                                    currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                                    updateCouponView(response)
                                    applyCountAndPrice(getCurrentCount(), response.getEffectivePrice())
                                }
                            }.show()
                        }

                        is ApiResult.Failure -> ToastUtils.showToastText(result.localizedErrorMsg())
                        is ApiResult.ErrorResult -> ToastUtils.showToastText(result.localizedErrorMsg())
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCouponView(response: ComputePriceResponse){
        // The toast fires only when the user made no choice, an earlier response exists and the
        // server switched to a different real coupon. computePrice calls back before storing the
        // new response, so lastComputePriceResponse here is still the previous one.
        if (lastComputePriceResponse != null && currentRechargeInfo != null &&
            currentRechargeInfo?.selectedCouponType == null &&
            lastComputePriceResponse?.couponType != response.couponType &&
            response.couponType != "init_price"
        ) {
            ToastUtils.showToastText("已自动为您选中折扣更高优惠")
        }

        // Without a user choice, hasCoupon == false hides the row (null is not false and falls
        // through), and "init_price" means no coupon applies, so a placeholder is shown.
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
        // Reached with a user choice or an applied coupon; the row is always shown. Here
        // "init_price" means the user declined a coupon.
        binding.couponSelectBtn.visibility = View.VISIBLE
        if (response.couponType == "init_price") {
            binding.couponText.text = "未选择优惠"
            binding.couponIcon.setImageResource(DrawableIds.iconSmall)
        } else {
            // Shows the reduced amount; the icon depends on the coupon type, with any unknown type
            // getting the large icon.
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

    /**
     * With minCount 1 and maxCount 5, count 5 disables add and keeps subtract enabled; a fixed
     * range such as 2..2 disables both.
     */
    private fun updateCountButtons(newCount: Int) {
        binding.payCountAddBtn.isEnabled = newCount < maxCount
        binding.payCountSubBtn.isEnabled = newCount > minCount
    }

    /**
     * Returns silently for a count below 1 or an item without id; with no host the launch is
     * skipped as well.
     */
    private fun computePrice(count: Int, successCallback: (ComputePriceResponse) -> Unit) {
        if (count < 1) return
        if (currentRechargeInfo?.id == null) return
        host?.lifecycleScope?.launchWhenCreated {
            val orderApi = ServiceLocator.get(OrderApi::class.java)
            val params = hashMapOf<String, Any>(
                "recharge_id" to currentRechargeInfo!!.id!!,
                "count" to count,
                "include_coupons" to 1,
            )
            // preferential_type is sent only for a non-blank user choice; otherwise the server
            // picks the coupon.
            if (!currentRechargeInfo!!.selectedCouponType.isNullOrBlank()) {
                params["preferential_type"] = currentRechargeInfo?.selectedCouponType!!
            }
            // Both error kinds are logged and toasted. A success whose effective price is 0 or
            // less is dropped: no callback runs and the last response is kept.
            when (val result = orderApi.computePrice(params)) {
                is ApiResult.ErrorResult -> {
                    val errorCode = result.failureCode()
                    val errorMsg = result.localizedErrorMsg()
                    Logger2.e("PayBottomView", "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
                    ToastUtils.showToastText(errorMsg)
                }

                is ApiResult.Failure -> {
                    val errorCode = result.failureCode()
                    val errorMsg = result.localizedErrorMsg()
                    Logger2.e("PayBottomView", "compute price fail, errorCode = $errorCode , errorMsg = $errorMsg")
                    ToastUtils.showToastText(errorMsg)
                }

                is ApiResult.Success -> {
                    val totalPrice = result.value.getEffectivePrice()
                    Logger2.d("PayBottomView", "totalPrice is $totalPrice")
                    if (totalPrice > 0) {
                        // The callback runs before the response is stored, which updateCouponView
                        // relies on to compare against the previous response.
                        successCallback.invoke(result.value)
                        lastComputePriceResponse = result.value
                    }
                }
            }
        }
    }

    /**
     * The keyboard follows the focus of the editable count field.
     */
    private fun onCountFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            KeyboardUtils.showSoftInput2(view)
        } else {
            KeyboardUtils.hideSoftInput(view)
        }
    }

    private fun requestFocusAndShowKeyboard() {
        binding.payCountEditText.requestFocus()
        // Shows the keyboard for countView, which is the editable field whenever this is called
        // from init.
        KeyboardUtils.showSoftInput2(countView)
    }

    /**
     * Records the priced count that the pay button compares against. The watcher is detached while
     * the text is written so this update does not schedule another refresh; the cursor is moved to
     * the end.
     */
    private fun applyCountAndPrice(newCount: Int, newPrice: Double) {
        updateCountButtons(newCount)
        pricedCount = newCount
        countView.removeTextChangedListener(countWatcher)
        countView.text = newCount.toString()
        (countView as? EditText)?.setSelection(newCount.toString().length)
        countView.addTextChangedListener(countWatcher)
        // The shown price is also the source of getCurrentTotalPrice, so it must stay in a form
        // that parses as a Double.
        binding.totalPriceText.text = RechargeInfo.formatPrice(newPrice)
    }

    val countView: TextView
        get() = if (useTextCount) binding.payCountText else binding.payCountEditText

    /**
     * A null item only clears the shared item and leaves the display as it was. Otherwise the old
     * item's coupon choice and the last response are dropped, so the auto-coupon toast cannot
     * compare across items.
     */
    fun setData(rechargeInfo: RechargeInfo?, validStock: Int? = null) {
        if (rechargeInfo == null) {
            currentRechargeInfo = null
            return
        }
        currentRechargeInfo?.clearSelectedCoupon()
        lastComputePriceResponse = null
        currentRechargeInfo = rechargeInfo
        val minPurchaseCount: Int = currentRechargeInfo?.minPurchaseCount ?: 1
        val count: Int
        // With validStock, a stock at or below the minimum fixes the count at the minimum;
        // otherwise the range runs from the minimum to validStock and starts at the top. For
        // example, minimum 2 and validStock 5 give 2..5, starting at 5.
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
        // The count is captured in the callback, so the value applied is the one requested even if
        // the text changed meanwhile.
        computePrice(count) { response ->
            currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
            updateCouponView(response)
            applyCountAndPrice(count, response.getEffectivePrice())
        }
    }

    /**
     * Empty or non-numeric text reads as 1, the same as the default minimum.
     */
    fun getCurrentCount(): Int {
        return try {
            countView.text.toString().toInt()
        } catch (_: Exception) {
            1
        }
    }

    /**
     * Unparseable text reads as 0.0, which keeps the pay button from placing an order.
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
     * only if pendingCount still equals that value when the response arrives.
     */
    private var refreshRunnable: Runnable? = Runnable {
        // A count of 0 or less, such as before any edit, sends no request.
        val count = pendingCount
        if (count > 0) {
            computePrice(count) { response ->
                if (count != pendingCount) return@computePrice
                currentRechargeInfo?.let { onSelectedCouponChanged?.invoke(it, response) }
                updateCouponView(response)
                applyCountAndPrice(count, response.getEffectivePrice())
            }
        }
    }

    /**
     * The latest typed count after clamping to minCount..maxCount; 0 until the first edit.
     */
    private var pendingCount: Int = 0

    /**
     * Lets a caller apply a known count and price without a request; pricedCount is updated, so a
     * following pay tap goes straight to ordering.
     */
    fun setCountAndTotal(count: Int, totalPrice: Double) {
        applyCountAndPrice(count, totalPrice)
        (countView as? EditText)?.setSelection(count.toString().length)
        // The coupon row is redrawn from the last stored response, if there is one.
        lastComputePriceResponse?.let {
            updateCouponView(it)
        }
    }

    private var countWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val runnable = refreshRunnable ?: return
            MainThreadDispatcher.getMainHandler().removeCallbacks(runnable)
            // Non-numeric text becomes 0 and is then clamped: with range 1..10, "25" gives 10 and
            // "" gives 1. The field itself keeps the typed text until a response is applied.
            pendingCount = s.toString().toIntOrNull() ?: 0
            if (pendingCount < minCount) pendingCount = minCount
            if (pendingCount > maxCount) pendingCount = maxCount
            updateCountButtons(pendingCount)
            // As with the buttons, a typed count drops the coupon choice so the server can pick
            // one for the new count.
            currentRechargeInfo?.clearSelectedCoupon()
            // Every keystroke cancels the pending refresh and posts it again, so requests start
            // only after 500 ms without typing.
            MainThreadDispatcher.getMainHandler().postDelayed(runnable, 500)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }

    /**
     * The count shown with the last applied price; a pay tap with another count refreshes first.
     */
    private var pricedCount: Int = 0

    /**
     * State held here is shared by every PayBottomView, so setData on one instance changes the
     * item, the last response and the count limits seen by all of them.
     */
    companion object {
        private var currentRechargeInfo: RechargeInfo? = null
        private var lastComputePriceResponse: ComputePriceResponse? = null
        /**
         * Both bounds stay 0 until setData runs.
         */
        private var maxCount: Int = 0
        private var minCount: Int = 0

        /**
         * Opens the agreement URL from CGService in a web page through the router.
         */
        private fun onRechargeClick(context: Context, view: View, content: String) {
            ServiceLocator.get(CGServiceRouterProvider::class.java)
                .openWebPage(context, CGService.instance.agreementUrl, null)
        }
    }
}
