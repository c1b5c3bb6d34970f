package com.zy16163.cloudphone.core

import androidx.fragment.app.FragmentActivity
import com.zy16163.cloudphone.api.data.PayOrderParam

/**
 * 下单支付的入口（插件 "pay"，实现为 [PayTypeSelector]）。
 */
interface OrderRouterProvider {
    /** 当前渠道是否可用扫码支付。 */
    fun isQrCodePayEnabled(): Boolean

    /** 弹出支付方式选择并完成下单支付；isPurchase 为 false 时是续费。 */
    fun showPayTypeDialog(activity: FragmentActivity?, isPurchase: Boolean, payOrderParam: PayOrderParam)
}
