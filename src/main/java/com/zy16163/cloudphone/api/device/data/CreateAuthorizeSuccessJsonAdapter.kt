/*
 * Converts CreateAuthorizeSuccess to and from JSON with the keys failed_num, order_no and
 * success_num. fromJson reads the keys in any order into locals, skipping unknown ones, and then
 * fills a new instance. toJson writes the three keys in a fixed order. One Int adapter is shared
 * by both counts.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class CreateAuthorizeSuccessJsonAdapter(moshi: Moshi) : JsonAdapter<CreateAuthorizeSuccess>() {
    /**
     * The index order 0, 1, 2 here must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("failed_num", "order_no", "success_num")

    private val failedNumAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "failedNum")

    private val orderNoAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "orderNo")

    override fun fromJson(reader: JsonReader): CreateAuthorizeSuccess {
        var failedNum: Int? = null
        var orderNo: String? = null
        var successNum: Int? = null
        // Only the nullable order number needs a flag: JSON null clears it, whereas null in an Int
        // local just means the key was missing.
        var orderNo_set = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    failedNum = failedNumAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("failedNum", "failed_num", reader)
                }
                1 -> {
                    orderNo = orderNoAdapter.fromJson(reader)
                    orderNo_set = true
                }
                2 -> {
                    // successNum reuses the failedNum adapter, so a null count raises the same
                    // kind of error, naming successNum and success_num.
                    successNum = failedNumAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("successNum", "success_num", reader)
                }
            }
        }
        reader.endObject()
        return CreateAuthorizeSuccess().apply {
            // For input {"success_num": 3}, the result has failedNum 0 from the class default,
            // successNum 3 and orderNo left null.
            this.failedNum = failedNum ?: this.failedNum
            if (orderNo_set) {
                this.orderNo = orderNo
            }
            this.successNum = successNum ?: this.successNum
        }
    }

    override fun toJson(writer: JsonWriter, success: CreateAuthorizeSuccess?) {
        // Null input is rejected rather than written as JSON null.
        if (success == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("failed_num")
        failedNumAdapter.toJson(writer, success.failedNum)
        writer.name("order_no")
        orderNoAdapter.toJson(writer, success.orderNo)
        writer.name("success_num")
        failedNumAdapter.toJson(writer, success.successNum)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(44)
                .append("GeneratedJsonAdapter(").append("CreateAuthorizeSuccess")
                .append(')').toString()
    }
}
