/*
 * Converts PhoneCaptchaInfo to and from a JSON object with the keys captcha and cooldown. fromJson
 * reads values into locals and then builds the object with its no-argument constructor. It copies
 * over only what the JSON supplied, so missing keys keep the class defaults. Because captcha is
 * nullable, a separate flag records whether its key appeared. Because cooldown maps to a non-null
 * Int, a null local already means that the key was absent.
 */
package com.zy16163.cloudphone.api.account.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class PhoneCaptchaInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PhoneCaptchaInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("captcha", "cooldown")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "captcha")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "countDownTime")

  override fun fromJson(reader: JsonReader): PhoneCaptchaInfo {
    var captcha: String? = null
    var countDownTime: Int? = null
    // This flag tells an explicit "captcha": null apart from a missing key. Only when the key
    // appeared does the parsed value, null included, replace the property.
    var captchaSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          captcha = stringAdapter.fromJson(reader)
          captchaSet = true
        }
        // Unlike captcha, a null cooldown is an error: {"cooldown":null} throws instead of keeping
        // 60.
        1 -> countDownTime = intAdapter.fromJson(reader) ?: throw
            MoshiUtil.unexpectedNull("countDownTime", "cooldown", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PhoneCaptchaInfo().apply {
      if(captchaSet) {
        this.captcha = captcha
      }
      // Example: {"captcha":"x"} keeps countDownTime at 60, and {"cooldown":30} sets it to 30 and
      // leaves captcha null.
      this.countDownTime = countDownTime?: this.countDownTime
    }
  }

  override fun toJson(writer: JsonWriter, value: PhoneCaptchaInfo?) {
    if (value ==
        null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("captcha")
    stringAdapter.toJson(writer, value.captcha)
    writer.name("cooldown")
    intAdapter.toJson(writer, value.countDownTime)
    writer.endObject()
  }

  /**
   * The capacity 38 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("PhoneCaptchaInfo").append(')')
  }
}
