/*
 * A mutable holder whose encrypt value stays null until it is set.
 */
package com.zy16163.cloudphone.core

/** 账号的加密密钥。 */
class EncryptInfo {
    var encrypt: String? = null
}
