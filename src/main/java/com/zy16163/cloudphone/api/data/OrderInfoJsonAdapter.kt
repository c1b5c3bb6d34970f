/*
 * Converts OrderInfo to and from JSON objects with Moshi, using snake_case keys for the
 * properties. fromJson matches each key to its position in options and reads it with the adapter
 * for that type. It records every key it reads by clearing one bit in mask0 (positions 0–31) or
 * mask1 (positions 32–34). When every key was present it calls the primary constructor. Otherwise
 * it calls the defaults constructor through reflection and passes the masks, so absent properties
 * take their declared defaults; that constructor is looked up once and cached in constructorRef.
 * toJson writes the properties back under the same keys and in the same order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class OrderInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderInfo>() {
    @Volatile
    private var constructorRef: Constructor<OrderInfo>? = null

    /**
     * The position of each name here is the case number in fromJson's when and also the mask bit
     * that case clears. Inserting or reordering a name shifts every later case and bit, so this
     * list, the cases and the constructor order must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel",
        "count", "create_time", "extra", "goods_name", "goods_name_type", "id", "name",
        "order_id", "original_price", "paid_time", "pay_account_id", "pay_method", "phone",
        "platform", "platform_id", "platform_trade_id", "platform_trade_time",
        "preferential_price", "preferential_prompt", "recharge_id", "recharge_type", "refund",
        "refund_time", "response_data", "status", "status_history", "sub_platform_id",
        "trade_amount", "update_time", "user_id", "user_ip", "valid_time", "recharge_info",
        "recharge_type_info")

    /**
     * One String adapter serves all nullable string properties; the third argument is only the
     * name Moshi reports in errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "channel")

    /**
     * Shared by count and id, the two Int properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "count")

    /**
     * Shared by every non-null Long timestamp: createTime, paidTime, platformTradeTime, updateTime
     * and validTime.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "createTime")

    private val extraAdapter: JsonAdapter<OrderExtra?> = moshi.adapter(OrderExtra::class.java,
        emptySet(), "extra")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "originalPrice")

    /**
     * Uses the boxed Long type because refundTime is the one Long property that may be null, which
     * is also why its case has no null check.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "refundTime")

    private val rechargeInfoAdapter: JsonAdapter<RechargeInfo?> =
        moshi.adapter(RechargeInfo::class.java, emptySet(), "rechargeInfo")

    private val rechargeTypeInfoAdapter: JsonAdapter<RechargeTypeInfo?> =
        moshi.adapter(RechargeTypeInfo::class.java, emptySet(), "rechargeTypeInfo")

    override fun fromJson(reader: JsonReader): OrderInfo {
        // Every bit starts set, meaning "not read". Case n clears bit n of mask0 for n below 32,
        // and bit n - 32 of mask1 for the last three keys.
        var mask0 = -1

        var mask1 = -1
        // These starting values are only placeholders. For any key that is never read, its bit
        // stays set and the defaults constructor replaces the placeholder with the declared
        // default.
        var channel: String? = null

        var count: Int? = 0

        var createTime: Long? = 0L

        var extra: OrderExtra? = null
        var goodsName: String? = null
        var goodsNameType: String? = null
        var id: Int? = 0
        var name: String? = null
        var orderId: String? = null
        var originalPrice: Double? = 0.0
        var paidTime: Long? = 0L
        var payAccountId: String? = null
        var payMethod: String? = null
        var phone: String? = null
        var platform: String? = null
        var platformId: String? = null
        var platformTradeId: String? = null
        var platformTradeTime: Long? = 0L
        var preferentialPrice: String? = null
        var preferentialPrompt: String? = null
        var rechargeId: String? = null
        var rechargeType: String? = null
        var refund: String? = null
        var refundTime: Long? = null
        var responseData: String? = null
        var status: String? = null
        var statusHistory: String? = null
        var subPlatformId: String? = null
        var tradeAmount: String? = null
        var updateTime: Long? = 0L
        var userId: String? = null
        var userIp: String? = null
        var validTime: Long? = 0L
        var rechargeInfo: RechargeInfo? = null
        var rechargeTypeInfo: RechargeTypeInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 when the key is not in the
            // list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped as a name plus a whole value, even a nested object,
                    // so extra server fields do not stop the loop.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    channel = stringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // kept rather than replaced by the default.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    count = intAdapter.fromJson(reader)
                    if (count == null) {
                        // count is non-null in OrderInfo, so an explicit JSON null fails here with
                        // an error that names both the property and the JSON key. Every other
                        // non-null property follows the same pattern.
                        throw MoshiUtil.unexpectedNull("count", "count", reader)
                    }
                    // Each case ANDs with a mask that has one zero bit at its own position:
                    // 0xFFFFFFFD is bit 1 for count, and 0xFFFFFFBF (bit 6, value 0x40) is for id
                    // at position 6.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    createTime = longAdapter.fromJson(reader)
                    if (createTime == null) {
                        throw MoshiUtil.unexpectedNull("createTime", "create_time", reader)
                    }
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    extra = extraAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    goodsName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    goodsNameType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw MoshiUtil.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    orderId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    originalPrice = doubleAdapter.fromJson(reader)
                    if (originalPrice == null) {
                        throw MoshiUtil.unexpectedNull("originalPrice", "original_price", reader)
                    }
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    paidTime = longAdapter.fromJson(reader)
                    if (paidTime == null) {
                        throw MoshiUtil.unexpectedNull("paidTime", "paid_time", reader)
                    }
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    payAccountId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
                12 -> {
                    payMethod = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFEFFF.toInt()
                }
                13 -> {
                    phone = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFDFFF.toInt()
                }
                14 -> {
                    platform = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFBFFF.toInt()
                }
                15 -> {
                    platformId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }
                16 -> {
                    platformTradeId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }
                17 -> {
                    platformTradeTime = longAdapter.fromJson(reader)
                    if (platformTradeTime == null) {
                        throw MoshiUtil.unexpectedNull("platformTradeTime", "platform_trade_time", reader)
                    }
                    mask0 = mask0 and 0xFFFDFFFF.toInt()
                }
                18 -> {
                    preferentialPrice = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }
                19 -> {
                    preferentialPrompt = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }
                20 -> {
                    rechargeId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFEFFFFF.toInt()
                }
                21 -> {
                    rechargeType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFDFFFFF.toInt()
                }
                22 -> {
                    refund = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFBFFFFF.toInt()
                }
                23 -> {
                    refundTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFF7FFFFF.toInt()
                }
                24 -> {
                    responseData = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }
                25 -> {
                    status = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFDFFFFFF.toInt()
                }
                26 -> {
                    statusHistory = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFBFFFFFF.toInt()
                }
                27 -> {
                    subPlatformId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xF7FFFFFF.toInt()
                }
                28 -> {
                    tradeAmount = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xEFFFFFFF.toInt()
                }
                29 -> {
                    updateTime = longAdapter.fromJson(reader)
                    if (updateTime == null) {
                        throw MoshiUtil.unexpectedNull("updateTime", "update_time", reader)
                    }
                    mask0 = mask0 and 0xDFFFFFFF.toInt()
                }
                30 -> {
                    userId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xBFFFFFFF.toInt()
                }
                31 -> {
                    userIp = stringAdapter.fromJson(reader)
                    // Clearing bit 31, the sign bit, needs 0x7FFFFFFF, which already fits in an
                    // Int and so needs no toInt().
                    mask0 = mask0 and 0x7FFFFFFF
                }
                32 -> {
                    validTime = longAdapter.fromJson(reader)
                    if (validTime == null) {
                        throw MoshiUtil.unexpectedNull("validTime", "valid_time", reader)
                    }
                    // Position 32 does not fit in a 32-bit Int, so valid_time starts over at bit 0
                    // of mask1.
                    mask1 = mask1 and 0xFFFFFFFE.toInt()
                }
                33 -> {
                    rechargeInfo = rechargeInfoAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFFD.toInt()
                }
                34 -> {
                    rechargeTypeInfo = rechargeTypeInfoAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()
        // The direct path needs mask0 fully cleared and mask1 equal to 0xFFFFFFF8, meaning only
        // its low three bits are cleared. For example, JSON missing only valid_time leaves mask1
        // at 0xFFFFFFF9 and goes to reflection. On the direct path the !! operators cannot throw,
        // because every non-null key was read and checked for null.
        if (mask0 == 0 && mask1 == 0xFFFFFFF8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return OrderInfo(
                channel = channel,
                count = count!!,
                createTime = createTime!!,
                extra = extra,
                goodsName = goodsName,
                goodsNameType = goodsNameType,
                id = id!!,
                name = name,
                orderId = orderId,
                originalPrice = originalPrice!!,
                paidTime = paidTime!!,
                payAccountId = payAccountId,
                payMethod = payMethod,
                phone = phone,
                platform = platform,
                platformId = platformId,
                platformTradeId = platformTradeId,
                platformTradeTime = platformTradeTime!!,
                preferentialPrice = preferentialPrice,
                preferentialPrompt = preferentialPrompt,
                rechargeId = rechargeId,
                rechargeType = rechargeType,
                refund = refund,
                refundTime = refundTime,
                responseData = responseData,
                status = status,
                statusHistory = statusHistory,
                subPlatformId = subPlatformId,
                tradeAmount = tradeAmount,
                updateTime = updateTime!!,
                userId = userId,
                userIp = userIp,
                validTime = validTime!!,
                rechargeInfo = rechargeInfo,
                rechargeTypeInfo = rechargeTypeInfo
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<OrderInfo> =
                this.constructorRef ?: OrderInfo::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, OrderExtra::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    Double::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Long::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Long::class.javaPrimitiveType, String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    RechargeInfo::class.java, RechargeTypeInfo::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Caches the constructor so later incomplete objects skip the
                    // getDeclaredConstructor lookup. The parameter type list above must match
                    // OrderInfo's constructor exactly, including boxed Long for refundTime, two
                    // Int masks and the marker type.
                    this.constructorRef = it
                }
            // Arguments follow the constructor order, then mask0, mask1 and null for the marker
            // slot. A set bit tells the constructor to use that parameter's default. For example,
            // JSON containing only order_id gives mask0 = 0xFFFFFEFF and mask1 = -1, so every
            // property except orderId gets its default.
            return localConstructor.newInstance(
                channel,
                count,
                createTime,
                extra,
                goodsName,
                goodsNameType,
                id,
                name,
                orderId,
                originalPrice,
                paidTime,
                payAccountId,
                payMethod,
                phone,
                platform,
                platformId,
                platformTradeId,
                platformTradeTime,
                preferentialPrice,
                preferentialPrompt,
                rechargeId,
                rechargeType,
                refund,
                refundTime,
                responseData,
                status,
                statusHistory,
                subPlatformId,
                tradeAmount,
                updateTime,
                userId,
                userIp,
                validTime,
                rechargeInfo,
                rechargeTypeInfo,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * A null value is rejected here; nullable fields holding OrderInfo must use this adapter
     * through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: OrderInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order and spelling as options, so output read back by
        // fromJson maps each key to the same property.
        writer.beginObject()
        writer.name("channel")
        stringAdapter.toJson(writer, value.channel)
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("create_time")
        longAdapter.toJson(writer, value.createTime)
        writer.name("extra")
        extraAdapter.toJson(writer, value.extra)
        writer.name("goods_name")
        stringAdapter.toJson(writer, value.goodsName)
        writer.name("goods_name_type")
        stringAdapter.toJson(writer, value.goodsNameType)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("order_id")
        stringAdapter.toJson(writer, value.orderId)
        writer.name("original_price")
        doubleAdapter.toJson(writer, value.originalPrice)
        writer.name("paid_time")
        longAdapter.toJson(writer, value.paidTime)
        writer.name("pay_account_id")
        stringAdapter.toJson(writer, value.payAccountId)
        writer.name("pay_method")
        stringAdapter.toJson(writer, value.payMethod)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("platform_id")
        stringAdapter.toJson(writer, value.platformId)
        writer.name("platform_trade_id")
        stringAdapter.toJson(writer, value.platformTradeId)
        writer.name("platform_trade_time")
        longAdapter.toJson(writer, value.platformTradeTime)
        writer.name("preferential_price")
        stringAdapter.toJson(writer, value.preferentialPrice)
        writer.name("preferential_prompt")
        stringAdapter.toJson(writer, value.preferentialPrompt)
        writer.name("recharge_id")
        stringAdapter.toJson(writer, value.rechargeId)
        writer.name("recharge_type")
        stringAdapter.toJson(writer, value.rechargeType)
        writer.name("refund")
        stringAdapter.toJson(writer, value.refund)
        writer.name("refund_time")
        // refundTime goes through the boxed adapter, matching how it is read.
        nullableLongAdapter.toJson(writer, value.refundTime)
        writer.name("response_data")
        stringAdapter.toJson(writer, value.responseData)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("status_history")
        stringAdapter.toJson(writer, value.statusHistory)
        writer.name("sub_platform_id")
        stringAdapter.toJson(writer, value.subPlatformId)
        writer.name("trade_amount")
        stringAdapter.toJson(writer, value.tradeAmount)
        writer.name("update_time")
        longAdapter.toJson(writer, value.updateTime)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("user_ip")
        stringAdapter.toJson(writer, value.userIp)
        writer.name("valid_time")
        longAdapter.toJson(writer, value.validTime)
        writer.name("recharge_info")
        rechargeInfoAdapter.toJson(writer, value.rechargeInfo)
        writer.name("recharge_type_info")
        rechargeTypeInfoAdapter.toJson(writer, value.rechargeTypeInfo)
        writer.endObject()
    }

    /**
     * Gives the adapter a readable label in debugging output and error messages.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("OrderInfo").append(')')
    }
}
