/*
 * Converts AuthorizeOrderRecordList to and from JSON, with one AuthorizeOrderInfo object nested
 * under accredit_order and an array of AuthorizeRecordInfo under list. Reading collects each key
 * into a holder, skips unknown keys, and builds the result only after endObject. Writing emits the
 * three keys in options order.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.io.IOException

class AuthorizeOrderRecordListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthorizeOrderRecordList>() {
    /**
     * Indices 0, 1 and 2 of this list are the when branches in fromJson, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accredit_order", "list",
            "total")

    /**
     * The nested object is parsed by whatever adapter Moshi holds for AuthorizeOrderInfo.
     */
    private val authorizeOrderInfoAdapter: JsonAdapter<AuthorizeOrderInfo?> =
            moshi.adapter(AuthorizeOrderInfo::class.java, emptySet(), "accreditOrder")

    /**
     * The parameterized type List<AuthorizeRecordInfo> makes Moshi parse the array element by
     * element with the adapter it has for AuthorizeRecordInfo.
     */
    private val listOfAuthorizeRecordInfoAdapter:
            JsonAdapter<List<AuthorizeRecordInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            AuthorizeRecordInfo::class.java), emptySet(), "list")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
    emptySet(), "total")

    override fun fromJson(reader: JsonReader): AuthorizeOrderRecordList {
        var accreditOrder: AuthorizeOrderInfo? = null
        var accreditOrderSet = false
        var `list`: List<AuthorizeRecordInfo>? = null
        var listSet = false
        var total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    accreditOrder = this.authorizeOrderInfoAdapter.fromJson(reader)
                    // The Set flags mark that a key appeared, so the delegate's result, null
                    // included, replaces the default.
                    accreditOrderSet = true
                }

                1 -> {
                    `list` = this.listOfAuthorizeRecordInfoAdapter.fromJson(reader)
                    listSet = true
                }

                2 -> {
                    // Same rule as the other totals: an absent key leaves 0, and a JSON null
                    // throws unexpectedNull.
                    total = this.intAdapter.fromJson(reader)
                    if (total == null) {
                        throw MoshiUtil.unexpectedNull("total", "total", reader)
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject must follow the loop so the reader has finished this object before the result
        // is built. For {"total":2,"x":true} the result has total 2, and both the order and the
        // list are null.
        reader.endObject()
        val result = AuthorizeOrderRecordList()
        if (accreditOrderSet) {
            result.accreditOrder = accreditOrder
        }
        if (listSet) {
            result.list = `list`
        }
        result.total = total ?: result.total
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: AuthorizeOrderRecordList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("accredit_order")
        this.authorizeOrderInfoAdapter.toJson(writer, value.accreditOrder)
        writer.name("list")
        this.listOfAuthorizeRecordInfoAdapter.toJson(writer, value.list)
        writer.name("total")
        this.intAdapter.toJson(writer, value.total)
        writer.endObject()
    }

    override fun toString(): String =
            buildString(46) {
                append("GeneratedJsonAdapter(")
                append("AuthorizeOrderRecordList")
                append(')')
            }
}
