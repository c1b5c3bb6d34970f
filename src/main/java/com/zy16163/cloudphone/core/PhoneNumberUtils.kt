/*
 * Checks that a string is a mainland mobile number of exactly 11 digits starting with 1; null is
 * rejected, e.g. "12345678901" passes and "2345678901" fails.
 */
package com.zy16163.cloudphone.core

/** 中国大陆手机号：1 开头的 11 位数字。 */
object PhoneNumberUtils {
    private val mobile = Regex("^1\\d{10}$")

    @JvmStatic
    fun isValid(phone: String?): Boolean = phone != null && mobile.matches(phone)

    @JvmStatic
    fun isValidPhone(phone: String?): Boolean = isValid(phone)
}
