/*
 * Maps a JSON object with the keys order_id, biz_data and qrcode_id to CreateOrderResult and back.
 * fromJson reads the object once and records in a bit mask which of the three keys it found. If
 * all three were found, it calls the primary constructor. If any key was absent, it calls a
 * reflective constructor that takes the mask, so absent parameters fall back to their defaults.
 * That constructor is looked up the first time it is needed and kept in constructorRef. toJson
 * writes all three keys in one fixed order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.io.IOException
import java.lang.reflect.Constructor

class CreateOrderResultJsonAdapter(moshi: Moshi) : JsonAdapter<CreateOrderResult>() {
    /**
     * The key order here sets the index that selectName returns, so reordering keys means
     * renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("order_id", "biz_data", "qrcode_id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet<Annotation>(), "orderId")

    /**
     * Volatile, so a constructor stored by one thread is visible to others; if two threads race,
     * each looks it up and stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<CreateOrderResult>? = null

    public override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CreateOrderResult" + ")"
    }

    @Throws(IOException::class)
    public override fun fromJson(reader: JsonReader): CreateOrderResult? {
        var orderId: String? = null
        var bizData: String? = null
        var qrcodeId: String? = null
        // Starts with every bit set, and each key read clears its own bit, so a set bit marks a
        // missing parameter; with all three keys read, -1 loses 1, 2 and 4 and becomes -8.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null still clears the bit, so orderId stays null instead of taking
                    // its default.
                    orderId = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    bizData = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    qrcodeId = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                -1 -> {
                    // selectName gives -1 for any key not in options; both the name and its whole
                    // value are skipped, so unknown fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field was read, so the primary constructor can be used directly
        if (mask0 == -8) {
            return CreateOrderResult(orderId, bizData, qrcodeId)
        } else {
            // Missing fields fall back to their defaults through the synthetic constructor and the presence mask
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                localConstructor = CreateOrderResult::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The trailing null fills the marker parameter; if only order_id arrived, mask0 is -2,
            // so the bits for 2 and 4 stay set and bizData and qrcodeId take their defaults.
            return localConstructor.newInstance(orderId, bizData, qrcodeId, mask0, null)
        }
    }

    @Throws(IOException::class)
    public override fun toJson(writer: JsonWriter, value: CreateOrderResult?) {
        if (value == null) {
            // This adapter refuses null itself; writing null needs it wrapped with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("order_id")
            this.stringAdapter.toJson(writer, value.orderId)
            writer.name("biz_data")
            this.stringAdapter.toJson(writer, value.bizData)
            writer.name("qrcode_id")
            this.stringAdapter.toJson(writer, value.qrcodeId)
            writer.endObject()
        }
    }
}
