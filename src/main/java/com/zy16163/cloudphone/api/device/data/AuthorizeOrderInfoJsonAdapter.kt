/*
 * Reads and writes AuthorizeOrderInfo as a JSON object using Moshi's streaming reader and writer.
 * fromJson collects each known key into a local holder and skips unknown keys. Only after the
 * object closes does it build the result with the no-arg constructor, copying over just the keys
 * that appeared. toJson writes every property back under its JSON name. The three delegate
 * adapters are fetched from the Moshi instance once, at construction, and are shared by both
 * directions.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.io.IOException

class AuthorizeOrderInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthorizeOrderInfo>() {
    /**
     * Position in this list is the index selectName returns, and the when branches in fromJson
     * depend on it. Inserting or reordering a name here without renumbering those branches would
     * store values in the wrong properties.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("accredit_count", "accredit_phone", "accredit_user_id",
            "accredited_phone", "create_time", "end_time", "id", "order_no", "remark",
            "start_time", "update_time", "user_id")

    /**
     * The third argument only names the property in Moshi's error messages; one adapter per type
     * serves every property of that type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "accreditCount")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accreditPhone")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "createTime")

    override fun fromJson(reader: JsonReader): AuthorizeOrderInfo {
        // Number holders are nullable so that null can mean the key never appeared. String holders
        // can legitimately hold null, so each one needs a separate Set flag to tell an explicit
        // JSON null from an absent key.
        var accreditCount: Int? = null
        var accreditPhone: String? = null
        var accreditPhoneSet = false
        var accreditUserId: String? = null
        var accreditUserIdSet = false
        var accreditedPhone: String? = null
        var accreditedPhoneSet = false
        var createTime: Long? = null
        var endTime: Long? = null
        var id: String? = null
        var idSet = false
        var orderNo: String? = null
        var orderNoSet = false
        var remark: String? = null
        var remarkSet = false
        var startTime: Long? = null
        var updateTime: Long? = null
        var userId: String? = null
        var userIdSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next name against options and returns its index, or returns
            // -1 without consuming the name when it is unknown. A key seen twice is read twice,
            // and the later value wins.
            when (reader.selectName(this.options)) {
                0 -> {
                    // A null from the delegate is rejected with unexpectedNull, which names both
                    // the property and the JSON key, because accreditCount cannot hold null.
                    accreditCount = this.intAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("accreditCount", "accredit_count", reader)
                }

                1 -> {
                    accreditPhone = this.stringAdapter.fromJson(reader)
                    accreditPhoneSet = true
                }

                2 -> {
                    accreditUserId = this.stringAdapter.fromJson(reader)
                    accreditUserIdSet = true
                }

                3 -> {
                    accreditedPhone = this.stringAdapter.fromJson(reader)
                    accreditedPhoneSet = true
                }

                4 -> {
                    createTime = this.longAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("createTime", "create_time", reader)
                }

                5 -> {
                    endTime = this.longAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("endTime", "end_time", reader)
                }

                6 -> {
                    id = this.stringAdapter.fromJson(reader)
                    idSet = true
                }

                7 -> {
                    orderNo = this.stringAdapter.fromJson(reader)
                    orderNoSet = true
                }

                8 -> {
                    remark = this.stringAdapter.fromJson(reader)
                    remarkSet = true
                }

                9 -> {
                    startTime = this.longAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("startTime", "start_time", reader)
                }

                10 -> {
                    updateTime = this.longAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("updateTime", "update_time", reader)
                }

                11 -> {
                    userId = this.stringAdapter.fromJson(reader)
                    userIdSet = true
                }

                -1 -> {
                    // skipName is needed because selectName left the unknown name unread.
                    // skipValue then discards the value, nested objects included, so
                    // {"foo":{"a":1}} is ignored whole.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Starting from a fresh instance lets absent keys keep the class defaults: for
        // {"accredit_count":3} the result has accreditCount 3, createTime 0 and every string
        // property null.
        val result = AuthorizeOrderInfo()
        result.accreditCount = accreditCount ?: result.accreditCount
        // Copied only when the key appeared, so an explicit null is stored and an absent key
        // leaves the default.
        if (accreditPhoneSet) {
            result.accreditPhone = accreditPhone
        }
        if (accreditUserIdSet) {
            result.accreditUserId = accreditUserId
        }
        if (accreditedPhoneSet) {
            result.accreditedPhone = accreditedPhone
        }
        result.createTime = createTime ?: result.createTime
        result.endTime = endTime ?: result.endTime
        if (idSet) {
            result.id = id
        }
        if (orderNoSet) {
            result.orderNo = orderNo
        }
        if (remarkSet) {
            result.remark = remark
        }
        result.startTime = startTime ?: result.startTime
        result.updateTime = updateTime ?: result.updateTime
        if (userIdSet) {
            result.userId = userId
        }
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: AuthorizeOrderInfo?) {
        // Rejects a null value outright rather than writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each property is handed to its adapter under its JSON name, in the same order as
        // options. Times are written in seconds as stored, not as the InMills values.
        writer.beginObject()
        writer.name("accredit_count")
        this.intAdapter.toJson(writer, value.accreditCount)
        writer.name("accredit_phone")
        this.stringAdapter.toJson(writer, value.accreditPhone)
        writer.name("accredit_user_id")
        this.stringAdapter.toJson(writer, value.accreditUserId)
        writer.name("accredited_phone")
        this.stringAdapter.toJson(writer, value.accreditedPhone)
        writer.name("create_time")
        this.longAdapter.toJson(writer, value.createTime)
        writer.name("end_time")
        this.longAdapter.toJson(writer, value.endTime)
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("order_no")
        this.stringAdapter.toJson(writer, value.orderNo)
        writer.name("remark")
        this.stringAdapter.toJson(writer, value.remark)
        writer.name("start_time")
        this.longAdapter.toJson(writer, value.startTime)
        writer.name("update_time")
        this.longAdapter.toJson(writer, value.updateTime)
        writer.name("user_id")
        this.stringAdapter.toJson(writer, value.userId)
        writer.endObject()
    }

    override fun toString(): String =
            buildString(40) {
                append("GeneratedJsonAdapter(")
                append("AuthorizeOrderInfo")
                append(')')
            }
}
