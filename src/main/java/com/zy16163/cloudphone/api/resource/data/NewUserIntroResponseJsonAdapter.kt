/*
 * Converts NewUserIntroResponse to and from JSON with Moshi. fromJson reads only "product_types"
 * through a List<NewUserIntroInfo> adapter that Moshi resolves from the parameterized type, and it
 * skips every other key; toJson writes that single key.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

class NewUserIntroResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NewUserIntroResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("product_types")

    private val listAdapter: JsonAdapter<List<NewUserIntroInfo>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            NewUserIntroInfo::class.java), emptySet(), "introInfoList")

    /**
     * 42 = 21 for "GeneratedJsonAdapter(" + 20 for the class name + 1 for ')'.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("NewUserIntroResponse").append(')') }

    override fun fromJson(reader: JsonReader): NewUserIntroResponse {
        var introInfoList: List<NewUserIntroInfo>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws JsonDataException via unexpectedNull, because the
                    // property cannot hold null.
                    introInfoList = listAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                            "introInfoList", "product_types", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = NewUserIntroResponse()
        // Example: {} or {"other":1} keeps the default empty list, while {"product_types":[]} sets
        // an empty list read from JSON.
        result.introInfoList = introInfoList ?: result.introInfoList
        return result
    }

    override fun toJson(writer: JsonWriter, value: NewUserIntroResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product_types")
        listAdapter.toJson(writer, value.introInfoList)
        writer.endObject()
    }
}
