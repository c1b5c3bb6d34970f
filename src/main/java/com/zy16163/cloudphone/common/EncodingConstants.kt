/*
 * Holds one shared charset, UTF-8; @JvmField exposes it to Java as a plain static field.
 */
package com.zy16163.cloudphone.common

import java.nio.charset.Charset

/** The charset the SDK encodes its cache keys with. */
object EncodingConstants {
    @JvmField
    val DEFAULT_CHARSET: Charset = Charsets.UTF_8
}
