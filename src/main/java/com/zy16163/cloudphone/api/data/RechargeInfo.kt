/*
 * Describes one recharge product parsed from JSON by Moshi, with the server's prices plus a coupon
 * selection that the client sets and clears at runtime. The derived price properties read the
 * selection first and fall back to the server values, so any change to the selection changes
 * payPrice, unitPrice and displayPromptText on the next read.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.DecimalFormat

/**
 * Moshi's generated adapter uses each parameter default when its JSON key is absent. hasCoupon is
 * computed from couponType when the object is built, so it is not updated if couponType changes
 * through copy with an explicit hasCoupon.
 */
@JsonClass(generateAdapter = true)
data class RechargeInfo(
    // 创建时间
    @Json(name = "create_time")
    val createTime: Long = 0L,
    // 天数
    val days: Int = 0,
    // 小时数
    val hours: Int = 0,
    val id: String? = null,
    // 名称
    val name: String? = null,
    // 产品类型
    @Json(name = "product_type")
    val productType: String = "cloud_mobile",
    // 原价
    @Json(name = "original_price")
    val originalPrice: Double = 0.0,
    // 优惠价格
    @Json(name = "preferential_price")
    val promptPrice: Double = 0.0,
    // 优惠显示文字
    @Json(name = "preferential_prompt")
    val promptText: String? = null,
    // 优惠类型
    @Json(name = "preferential_type")
    val couponType: String = COUPON_TYPE_INIT,
    val rank: Int = 0,
    // 充值类型 id
    @Json(name = "recharge_type_id")
    val rechargeTypeId: String? = null,
    // 更新时间
    @Json(name = "update_time")
    val updateTime: Long = 0L,

    // 是否可用
    val valid: Boolean = false,

    // 最小购买数
    @Json(name = "minimum_purchase")
    val minPurchaseCount: Int = 0,
    // 首次购买数
    @Json(name = "first_purchase_num")
    val firstPurchaseNum: Int = 0,
    // 首次购买价格
    @Json(name = "first_purchase_price")
    val firstPurchasePrice: String? = null,
    // 团购数
    @Json(name = "group_purchase_num")
    val groupPurchaseNum: Int = 0,
    // 团购折扣
    @Json(name = "group_purchase_discount")
    val groupPurchaseDiscount: String? = null,
    // 兑换码有效时长, 天
    @Json(name = "exchange_code_days")
    val exchangeCodeValidDays: Int = 0,

    // 库存
    var stock: Int = 1,

    // 是否有优惠: 优惠类型不是初始价格时为 true
    @Json(ignore = true)
    private val hasCoupon: Boolean = couponType != COUPON_TYPE_INIT,

    // 选中的优惠信息, 不参与序列化
    @Json(ignore = true)
    var selectedCouponType: String? = null,
    @Json(ignore = true)
    var selectedCouponUnitPrice: Double? = null,
    @Json(ignore = true)
    var selectedCouponPromptText: String? = null
) {
    // COUPON_TYPE_INIT must live here because the constructor uses it as the default for
    // couponType and as the comparison value for hasCoupon.
    companion object PriceFormatter {
        // 优惠类型: 初始价格
        private const val COUPON_TYPE_INIT = "init_price"

        /**
         * 价格格式化, 使用 DecimalFormat 补全小数点后两位
         * @param price 待格式化对象
         * @param formatPattern 格式化模板, 默认为保留两位小数 "0.00"
         * @return 如果 [price] 为 null 或格式化失败, 则返回 null
         */
        fun formatPrice(price: Double? = null, formatPattern: String? = null): String? {
            // A null price returns before any DecimalFormat is built.
            if (price == null)
                return null
            return try {
                // With the default "0.00" pattern, 3.0 gives "3.00". DecimalFormat rounds
                // half-even, so 0.125 gives "0.12". It also uses the default locale's symbols, so
                // the decimal separator can be a comma.
                if (formatPattern == null)
                    DecimalFormat("0.00").format(price)
                else
                    DecimalFormat(formatPattern).format(price)
            } catch (_: Exception) {
                // An invalid formatPattern makes the DecimalFormat constructor throw, and this
                // turns it into null.
                null
            }
        }
    }

    /**
     * 清除优惠信息
     */
    fun clearSelectedCoupon() {
        // After clearing, unitPrice falls back to promptPrice. If promptPrice is 0.0, payPrice
        // becomes originalPrice, and displayPromptText reverts to promptText.
        selectedCouponType = null
        selectedCouponUnitPrice = null
        selectedCouponPromptText = null
    }

    /**
     * 支付价格
     * @return [unitPrice] 大于 0 时为 [unitPrice], 否则为原价
     */
    val payPrice: Double
        get() = if (unitPrice > 0.0) unitPrice else originalPrice

    /**
     * 单价
     * @return 选中优惠的单价, 未选中时返回 [promptPrice]
     */
    val unitPrice: Double
        get() = selectedCouponUnitPrice ?: promptPrice

    /**
     * 可显示优惠信息
     */
    val displayPromptText: String?
        get() = selectedCouponPromptText ?: promptText

    /**
     * 小时数是否不能整除为整天
     */
    val isPartialDay: Boolean
        get() = hours % 24 != 0
}
