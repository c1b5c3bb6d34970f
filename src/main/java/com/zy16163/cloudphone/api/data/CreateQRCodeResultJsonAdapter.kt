/*
 * Converts between JSON and CreateQRCodeResult using the keys id, expires, time_left and qrcode.
 * fromJson decodes each known key with an adapter for its type. It rejects a JSON null for the two
 * numeric fields and clears one mask bit for each key it sees. When all four bits are cleared it
 * calls the primary constructor; otherwise it uses a reflected constructor, cached in
 * constructorRef, that takes the mask so absent fields get their defaults. toJson writes the four
 * keys in a fixed order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.io.IOException
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
class CreateQRCodeResultJsonAdapter(moshi: Moshi) : JsonAdapter<CreateQRCodeResult>() {
    /**
     * selectName returns indices in this order: 0 for id, 1 for expires, 2 for time_left and 3 for
     * qrcode.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "expires", "time_left", "qrcode")

    /**
     * Shared by id and qrcode.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet<Annotation>(), "id")
    @Suppress("ERROR_SUPPRESSION")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
        emptySet<Annotation>(), "expires")
    @Suppress("ERROR_SUPPRESSION")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!,
        emptySet<Annotation>(), "timeLeft")

    @Volatile
    private var constructorRef: Constructor<CreateQRCodeResult>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CreateQRCodeResult" + ")"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CreateQRCodeResult? {
        var id: String? = null
        // Nullable so each read can be checked for null; the 0L start value is passed along only
        // when the key is absent, and then its mask bit stays set, so the constructor uses the
        // default instead.
        var expires: Long? = 0L
        var timeLeft: Int? = 0
        var qrcode: String? = null
        // Bits 1, 2, 4 and 8 stand for id, expires, time_left and qrcode; with all four read, -1
        // drops to -16.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    id = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    expires = this.longAdapter.fromJson(reader)
                    // A JSON null for expires is an error, not a fallback to 0, because the
                    // property is a non-null Long.
                    if (expires == null) {
                        throw MoshiUtil.unexpectedNull("expires", "expires", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    timeLeft = this.intAdapter.fromJson(reader)
                    if (timeLeft == null) {
                        throw MoshiUtil.unexpectedNull("timeLeft", "time_left", reader)
                    }
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    qrcode = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field was read, so the primary constructor can be used directly
        @Suppress("NAME_SHADOWING")
        if (mask0 == -16) {
            // The !! here cannot fail: both locals start non-null, and a null read has already
            // thrown.
            return CreateQRCodeResult(id, expires!!, timeLeft!!, qrcode)
        } else {
            // Missing fields fall back to their defaults through the synthetic constructor and the presence mask
            @Suppress("NAME_SHADOWING")
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                constructorRef = CreateQRCodeResult::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            // A body with only id and qrcode leaves mask0 at -10, with bits 2 and 4 still set, so
            // expires and timeLeft come from their defaults.
            return constructorRef.newInstance(id, expires, timeLeft, qrcode, mask0, null)
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CreateQRCodeResult?) {
        if (value == null) {
            // This adapter refuses null itself; writing null needs it wrapped with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("id")
            this.stringAdapter.toJson(writer, value.id)
            writer.name("expires")
            this.longAdapter.toJson(writer, value.expires)
            writer.name("time_left")
            this.intAdapter.toJson(writer, value.timeLeft)
            writer.name("qrcode")
            this.stringAdapter.toJson(writer, value.qrcode)
            writer.endObject()
        }
    }
}
