/*
 * Holds a fetched captcha and its cooldown; countDownTime starts at 60, which stays when the
 * cooldown key is absent.
 */
package com.zy16163.cloudphone.api.account.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 获取的验证码
 */
@JsonClass(generateAdapter = true)
class PhoneCaptchaInfo: Serializable {
    @Json(name = "captcha")
    var captcha: String? = null
    @Json(name="cooldown")
    var countDownTime: Int = 60
}
