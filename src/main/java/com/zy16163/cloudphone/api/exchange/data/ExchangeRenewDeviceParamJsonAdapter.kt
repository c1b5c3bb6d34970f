/*
 * Reads and writes ExchangeRenewDeviceParam as a JSON object with keys codes, device_ids and
 * mobile_type. fromJson scans the names once, stores each value in a nullable local, and after
 * endObject requires all three. toJson emits them in that same order.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

/**
 * Generated code to support [ExchangeRenewDeviceParam] with [Moshi].
 */
class ExchangeRenewDeviceParamJsonAdapter(moshi: Moshi) : JsonAdapter<ExchangeRenewDeviceParam>() {
  /**
   * Positions 0, 1 and 2 match the when branches below. Any unlisted name yields -1 and is skipped
   * along with its value.
   */
  private val options =
      JsonReader.Options.of("codes", "device_ids", "mobile_type")

  /**
   * One adapter serves both list fields because they share the type List<String>; the name passed
   * in is used only for error reporting.
   */
  private val stringListAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), 
      "exchangeCodeList")

  private val mobileTypeAdapter = moshi.adapter<String>(String::class.java, emptySet(), 
      "mobileType")

  override fun fromJson(reader: JsonReader): ExchangeRenewDeviceParam {
    var exchangeCodeList: List<String>? = null
    var deviceIdList: List<String>? = null
    var mobileType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            exchangeCodeList = stringListAdapter.fromJson(reader) ?: throw
                MoshiUtil.unexpectedNull("exchangeCodeList", "codes", reader)
        }
        1 -> {
            deviceIdList = stringListAdapter.fromJson(reader) ?: throw
                MoshiUtil.unexpectedNull("deviceIdList", "device_ids", reader)
        }
        2 -> {
            // An explicit null for any of the three keys fails at once with unexpectedNull, before
            // later keys are read.
            mobileType = mobileTypeAdapter.fromJson(reader) ?: throw
                MoshiUtil.unexpectedNull("mobileType", "mobile_type", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key fails here, in order: codes is checked first, then device_ids, then
    // mobile_type.
    return ExchangeRenewDeviceParam(
        exchangeCodeList = exchangeCodeList ?: throw MoshiUtil.missingProperty("exchangeCodeList", "codes", reader),
        deviceIdList = deviceIdList ?: throw MoshiUtil.missingProperty("deviceIdList", "device_ids", reader),
        mobileType = mobileType ?: throw MoshiUtil.missingProperty("mobileType", "mobile_type", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: ExchangeRenewDeviceParam?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("codes")
    stringListAdapter.toJson(writer, value.exchangeCodeList)
    writer.name("device_ids")
    stringListAdapter.toJson(writer, value.deviceIdList)
    writer.name("mobile_type")
    mobileTypeAdapter.toJson(writer, value.mobileType)
    writer.endObject()
  }

  /**
   * The capacity 46 is 21 for the prefix, plus 24 for the class name, plus 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ExchangeRenewDeviceParam").append(')') }
}
