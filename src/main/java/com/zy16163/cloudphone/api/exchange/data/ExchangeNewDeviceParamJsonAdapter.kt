/*
 * Reads and writes ExchangeNewDeviceParam as a JSON object with keys codes and regions. fromJson
 * walks the object once, collecting each value into a local variable, and builds the data class
 * only after endObject. toJson writes both keys in a fixed order. Both directions use one shared
 * list-of-strings adapter.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

/**
 * Generated code to support [ExchangeNewDeviceParam] with [Moshi].
 */
class ExchangeNewDeviceParamJsonAdapter(moshi: Moshi) : JsonAdapter<ExchangeNewDeviceParam>() {
  /**
   * The order of names sets the branch numbers in fromJson: codes is 0 and regions is 1, and any
   * other name gives -1.
   */
  private val options =
      JsonReader.Options.of("codes", "regions")

  private val stringListAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), 
      "exchangeCodeList")

  override fun fromJson(reader: JsonReader): ExchangeNewDeviceParam {
    var exchangeCodeList: List<String>? = null
    var regionList: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws here, but an empty array is accepted; if a key repeats, the last
            // value wins.
            exchangeCodeList = stringListAdapter.fromJson(reader) ?: throw
                MoshiUtil.unexpectedNull("exchangeCodeList", "codes", reader)
        }
        1 -> {
            regionList = stringListAdapter.fromJson(reader) ?: throw
                MoshiUtil.unexpectedNull("regionList", "regions", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local at null, so construction throws missingProperty,
    // naming both the property and the JSON key.
    return ExchangeNewDeviceParam(
        exchangeCodeList = exchangeCodeList ?: throw MoshiUtil.missingProperty("exchangeCodeList", "codes", reader),
        regionList = regionList ?: throw MoshiUtil.missingProperty("regionList", "regions", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: ExchangeNewDeviceParam?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("codes")
    stringListAdapter.toJson(writer, value.exchangeCodeList)
    writer.name("regions")
    stringListAdapter.toJson(writer, value.regionList)
    writer.endObject()
  }

  /**
   * Capacity 44 is the exact length: 21 for the prefix, 22 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ExchangeNewDeviceParam").append(')') }
}
