/*
 * Reads and writes TransferHistoryInfo for Moshi, including its nested list of TransferDetailInfo.
 * fromJson clears one bit in mask0 for each of the seven known keys it sees. If all seven were
 * seen, it calls the primary constructor. Otherwise it calls the synthetic defaults constructor
 * through reflection, which supplies the declared default for every parameter whose bit is still
 * set. The reflective constructor is looked up once and cached in constructorRef. toJson writes
 * all seven keys in a fixed order, and the list is handed to listAdapter.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class TransferHistoryInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TransferHistoryInfo>() {
  /**
   * The index of each name is both its branch number below and its bit in mask0; "transfer_detail"
   * is index 6, so it maps to bit 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("from_user_id", "to_user_id",
      "to_phone", "id", "create_time", "update_time", "transfer_detail")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "fromUserId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createTime")

  /**
   * This adapter is obtained from Moshi for List<TransferDetailInfo>, so each element is read and
   * written by the TransferDetailInfo adapter that Moshi resolves.
   */
  private val listAdapter: JsonAdapter<List<TransferDetailInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TransferDetailInfo::class.java),
      emptySet(), "transferDetailList")

  @Volatile
  private var constructorRef: Constructor<TransferHistoryInfo>? = null

  public override fun fromJson(reader: JsonReader): TransferHistoryInfo {
    var fromUserId: String? = null
    var toUserId: String? = null
    var toPhoneNumber: String? = null
    var id: String? = null
    // createTime and updateTime start at 0L so that a non-null long reaches the primitive
    // parameters even when their keys are absent.
    var createTime: Long? = 0L
    var updateTime: Long? = 0L
    var transferDetailList: List<TransferDetailInfo>? = null
    // Each of the lower seven bits stands for one constructor parameter that has not been read
    // yet.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          fromUserId = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        1 -> {
          toUserId = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          toPhoneNumber = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          id = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          // A JSON null for either time field throws with both the property name and the JSON key,
          // rather than using the default of 0.
          createTime = this.longAdapter.fromJson(reader) ?: throw
              MoshiUtil.unexpectedNull("createTime", "create_time", reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          updateTime = this.longAdapter.fromJson(reader) ?: throw
              MoshiUtil.unexpectedNull("updateTime", "update_time", reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        6 -> {
          // An explicit JSON null is accepted here and stored as a null list, and the bit is still
          // cleared.
          transferDetailList = this.listAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF80 is -1 with its lower seven bits cleared. For example, if only update_time is
    // missing, bit 5 stays set, this test fails and the defaults path runs.
    if (mask0 == 0xFFFFFF80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TransferHistoryInfo(
        fromUserId,
        toUserId,
        toPhoneNumber,
        id,
        createTime!!,
        updateTime!!,
        transferDetailList
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TransferHistoryInfo> = this.constructorRef ?:
          TransferHistoryInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the parameter order, then the mask, then null in the marker slot,
      // matching the getDeclaredConstructor signature above.
      return localConstructor.newInstance(
        fromUserId,
        toUserId,
        toPhoneNumber,
        id,
        createTime,
        updateTime,
        transferDetailList,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TransferHistoryInfo?) {
    // Null is rejected here; use nullSafe() to write nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("from_user_id")
    this.stringAdapter.toJson(writer, value_.fromUserId)
    writer.name("to_user_id")
    this.stringAdapter.toJson(writer, value_.toUserId)
    writer.name("to_phone")
    this.stringAdapter.toJson(writer, value_.toPhoneNumber)
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)
    writer.name("create_time")
    this.longAdapter.toJson(writer, value_.createTime)
    writer.name("update_time")
    this.longAdapter.toJson(writer, value_.updateTime)
    writer.name("transfer_detail")
    // A null list is passed straight to listAdapter.
    this.listAdapter.toJson(writer, value_.transferDetailList)
    writer.endObject()
  }

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TransferHistoryInfo").append(')')
  }
}
