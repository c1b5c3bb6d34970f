/*
 * Converts AuthorizeOrderList to and from a JSON object with the keys list and total. It follows
 * the same pattern as the order adapter: collect values while reading, then copy them onto a new
 * instance.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.io.IOException

class AuthorizeOrderListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthorizeOrderList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("list", "total")

    /**
     * Built from the parameterized type List<AuthorizeOrderInfo>, so Moshi reads the array and
     * hands each element to the adapter it resolves for AuthorizeOrderInfo.
     */
    private val listOfAuthorizeOrderInfoAdapter:
            JsonAdapter<List<AuthorizeOrderInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            AuthorizeOrderInfo::class.java), emptySet(), "list")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "total")

    override fun fromJson(reader: JsonReader): AuthorizeOrderList {
        var `list`: List<AuthorizeOrderInfo>? = null
        var listSet = false
        var total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // listSet records that the key appeared, so whatever the delegate returned,
                    // null included, replaces the default.
                    list = this.listOfAuthorizeOrderInfoAdapter.fromJson(reader)
                    listSet = true
                }

                1 -> {
                    // total must not be null: an absent total leaves 0, but "total": null throws
                    // unexpectedNull.
                    total = this.intAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("total", "total", reader)
                }

                -1 -> {
                    // selectName does not consume an unknown name, so skipName must come before
                    // skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = AuthorizeOrderList()
        if (listSet) {
            result.list = list
        }
        // For {"list":[]} this gives an empty list and a total of 0.
        result.total = total ?: result.total
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: AuthorizeOrderList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list")
        this.listOfAuthorizeOrderInfoAdapter.toJson(writer, value.list)
        writer.name("total")
        this.intAdapter.toJson(writer, value.total)
        writer.endObject()
    }

    override fun toString(): String =
            buildString(40) {
                append("GeneratedJsonAdapter(")
                append("AuthorizeOrderList")
                append(')')
            }
}
