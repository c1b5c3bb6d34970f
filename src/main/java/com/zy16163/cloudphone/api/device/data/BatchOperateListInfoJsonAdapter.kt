/*
 * Reads and writes BatchOperateListInfo as a JSON object with a single display key holding a
 * string list. fromJson collects the list in a local, then applies it to a freshly constructed
 * object after the closing brace. toJson always writes the key.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BatchOperateListInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BatchOperateListInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("display")

    /**
     * Moshi needs the full List<String> type built with Types to pick a list adapter whose
     * elements are strings.
     */
    private val displayAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "display")

    override fun fromJson(reader: JsonReader): BatchOperateListInfo {
        var display: List<String>? = null
        // The flag lets an explicit "display": null overwrite the field with null, while a missing
        // key leaves the constructor's value.
        var display_set = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    display = displayAdapter.fromJson(reader)
                    display_set = true
                }
            }
        }
        reader.endObject()
        return BatchOperateListInfo().apply {
            if (display_set) {
                this.display = display
            }
        }
    }

    override fun toJson(writer: JsonWriter, info: BatchOperateListInfo?) {
        if (info == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("display")
        displayAdapter.toJson(writer, info.display)
        writer.endObject()
    }

    override fun toString(): String {
        // 42 is the result's length: 21 + 20 + 1.
        return StringBuilder(42)
                .append("GeneratedJsonAdapter(").append("BatchOperateListInfo")
                .append(')').toString()
    }
}
