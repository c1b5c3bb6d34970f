/*
 * Converts DeviceModelInfo to and from a JSON object with eleven string keys. fromJson matches
 * each key against a fixed options table and reads its value through one shared String adapter,
 * rejecting JSON null. Each key it reads clears that key's bit in a mask. If every key was
 * present, it calls the eleven-argument constructor directly; otherwise it calls Kotlin's
 * default-argument constructor by reflection, passing the mask so that absent fields take their
 * declared defaults. toJson writes all eleven keys in the same order.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class DeviceModelInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceModelInfo>() {
    /**
     * The position of each key is the index that selectName returns, and the branch for index i
     * clears bit 1 shl i; for example "imei" is index 6 and clears 0x40, so reordering this list
     * means moving the branches and bits with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "model_id", "brand", "device_model", "serial_num", "android_id", "phone_num",
        "imei", "imsi", "iccid", "wifi", "wifimac"
    )

    /**
     * One String adapter serves all eleven fields; it yields null for a JSON null, which each
     * branch turns into an exception instead of a default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(java.lang.String::class.java,
        emptySet(), "modelId")

    /**
     * Caches the reflective constructor lookup across calls; it is volatile so a reference stored
     * by one thread is visible to others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceModelInfo>? = null

    override fun fromJson(reader: JsonReader): DeviceModelInfo {
        reader.beginObject()
        // Each bit still set marks a field that was absent and takes the constructor default
        var mask: Int = -1
        // Each local stays null until its key is read, matching its bit still being set in mask.
        var modelId: String? = null
        var brand: String? = null
        var deviceModel: String? = null
        var serialNum: String? = null
        var androidId: String? = null
        var phoneNum: String? = null
        var imei: String? = null
        var imsi: String? = null
        var iccid: String? = null
        var wifi: String? = null
        var wifimac: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is consumed together with its value, so the reader stays
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    modelId = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("modelId", "model_id", reader)
                    // A repeated key overwrites the earlier value and clears a bit that is already
                    // clear, so the later occurrence wins.
                    mask = mask and 1.inv()
                }

                1 -> {
                    brand = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("brand", "brand", reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    deviceModel = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("deviceModel", "device_model", reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    serialNum = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("serialNum", "serial_num", reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    androidId = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("androidId", "android_id", reader)
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    phoneNum = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("phoneNum", "phone_num", reader)
                    mask = mask and 0x20.inv()
                }

                6 -> {
                    imei = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("imei", "imei", reader)
                    mask = mask and 0x40.inv()
                }

                7 -> {
                    imsi = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("imsi", "imsi", reader)
                    mask = mask and 0x80.inv()
                }

                8 -> {
                    iccid = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("iccid", "iccid", reader)
                    mask = mask and 0x100.inv()
                }

                9 -> {
                    wifi = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("wifi", "wifi", reader)
                    mask = mask and 0x200.inv()
                }

                10 -> {
                    wifimac = stringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("wifiMac", "wifimac", reader)
                    mask = mask and 0x400.inv()
                }
            }
        }
        reader.endObject()
        // -2048 is -1 with bits 0 through 10 cleared, reached only when all eleven keys were read;
        // each local is then non-null, so the !! casts cannot fail. If only "wifi" was missing,
        // mask stays -1536 and the reflective path runs.
        if (mask == -2048) {
            return DeviceModelInfo(
                modelId!!, brand!!, deviceModel!!, serialNum!!, androidId!!, phoneNum!!, imei!!,
                imsi!!, iccid!!, wifi!!, wifimac!!
            )
        } else {
            // The signature is the eleven String parameters, then the Int mask, then the marker
            // type that identifies Kotlin's synthetic default-argument constructor.
            val localConstructor: Constructor<DeviceModelInfo> = this.constructorRef ?: DeviceModelInfo::class.java.getDeclaredConstructor(
                java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java,
                java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java,
                java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java,
                java.lang.String::class.java, java.lang.String::class.java, Int::class.javaPrimitiveType,
                MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Absent fields are passed as null, their set mask bits make the constructor
            // substitute defaults, and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                modelId, brand, deviceModel, serialNum, androidId, phoneNum, imei, imsi, iccid,
                wifi, wifimac, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceModelInfo?) {
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        // Keys are written in the same order as the options table, each one unconditionally.
        writer.name("model_id")
        stringAdapter.toJson(writer, value_.modelId)
        writer.name("brand")
        stringAdapter.toJson(writer, value_.brand)
        writer.name("device_model")
        stringAdapter.toJson(writer, value_.deviceModel)
        writer.name("serial_num")
        stringAdapter.toJson(writer, value_.serialNum)
        writer.name("android_id")
        stringAdapter.toJson(writer, value_.androidId)
        writer.name("phone_num")
        stringAdapter.toJson(writer, value_.phoneNum)
        writer.name("imei")
        stringAdapter.toJson(writer, value_.imei)
        writer.name("imsi")
        stringAdapter.toJson(writer, value_.imsi)
        writer.name("iccid")
        stringAdapter.toJson(writer, value_.iccid)
        writer.name("wifi")
        stringAdapter.toJson(writer, value_.wifi)
        writer.name("wifimac")
        stringAdapter.toJson(writer, value_.wifiMac)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DeviceModelInfo)"
    }
}
