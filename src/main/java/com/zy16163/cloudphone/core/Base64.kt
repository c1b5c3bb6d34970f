@file:JvmName("Base64")

package com.zy16163.cloudphone.core

import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

/*
 * 支持[String.decode]和[ByteArray.encode]
 * 默认支持标准和url-safe两种Base64编码方式的解码
 */

private val STANDARD_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".let { it.encodeUtf8().toByteArray() }
private val URL_SAFE_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".let { it.encodeUtf8().toByteArray() }

/**
 * Accepts standard and url-safe characters, even mixed in one string. Whitespace anywhere is
 * skipped. Returns null on any other character, including '=' that is not trailing, or on a single
 * leftover character.
 */
fun String.decode(): ByteArray? {
    // Ignore trailing '=' padding and whitespace characters and save the input
    // length.
    var limit = length
    while (limit > 0) {
        val c = this[limit - 1]
        if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
            break
        }
        limit--
    }
    // Upper bound, since counted whitespace inside the text adds no bytes: limit 8 gives 6. Long
    // math keeps limit * 6 from overflowing.
    val byteArray = ByteArray((limit * 6L / 8L).toInt())
    var outCount = 0
    var inCount = 0
    // Only the low 24 bits matter. Older bits shift out or are cut off by toByte.
    var word = 0
    var pos = 0
    while (pos < limit) {
        val c = this[pos].code
        val b: Int
        when {
            c in 'A'.code..'Z'.code -> { // char ASCII value
                //  A    == 65    == 0
                //  Z    == 90    == 25
                b = c - 'A'.code
            }
            c in 'a'.code..'z'.code -> { // char ASCII value
                //  a    == 97    == 26
                //  z    == 122   == 51
                b = c - 'a'.code + 26
            }
            c in '0'.code..'9'.code -> { // char ASCII value
                //  0    == 48    == 52
                //  9    == 57    == 61
                b = c - '0'.code + 52
            }
            (c == '+'.code) || (c == '-'.code) -> {
                b = 62
            }
            (c == '/'.code) || (c == '_'.code) -> {
                b = 63
            }
            (c == '\n'.code) || (c == '\r'.code) || (c == ' '.code) || (c == '\t'.code) -> {
                // Ignore CR, LF, Space, and TAB characters.
                pos++
                continue
            }
            else -> {
                // We encountered an invalid character. Return null.
                return null
            }
        }

        // Append this char's 6 bits to the word.
        word = word shl 6 or b

        // For every 4 chars of input, we accumulate 24 bits of output. Emit 3 bytes.
        inCount++
        if (inCount % 4 == 0) {
            byteArray[outCount++] = (word shr 16).toByte()
            byteArray[outCount++] = (word shr 8).toByte()
            byteArray[outCount++] = word.toByte()
        }
        pos++
    }
    // The array is cut to outCount when fewer bytes were written than the bound allowed.
    return when (inCount % 4) {
        1 -> {
            // We read 1 char followed by "===". But 6 bits is a truncated byte! Fail.
            null
        }
        2 -> {
            // We read 2 chars followed by "==". Emit 1 byte with 8 of those 12 bits.
            word = word shl 12
            byteArray[outCount++] = (word shr 16).toByte()
            if (outCount == byteArray.size) {
                byteArray
            } else byteArray.copyOf(outCount)
        }
        3 -> {
            // We read 3 chars, followed by "=". Emit 2 bytes for 16 of those 18 bits.
            word = word shl 6
            byteArray[outCount++] = (word shr 16).toByte()
            byteArray[outCount++] = (word shr 8).toByte()
            if (outCount == byteArray.size) {
                byteArray
            } else byteArray.copyOf(outCount)
        }
        else -> {
            if (outCount == byteArray.size) {
                byteArray
            } else byteArray.copyOf(outCount)
        }
    }
}

fun ByteArray.encode(
    map: ByteArray = STANDARD_ALPHABET
): String {
    // Four characters per started 3-byte block: 5 bytes give 8 characters, padding included.
    val out = ByteArray((size + 2) / 3 * 4)

    // Handle the three-byte input blocks.
    val inCharCount = size - size % 3
    var index = 0
    var i = 0
    while (i < inCharCount) {
        val b0 = this[i++].toInt() and 0xff
        val b1 = this[i++].toInt() and 0xff
        val b2 = this[i++].toInt() and 0xff
        out[index++] = map[b0 shr 2]
        // Low 2 bits of b0 followed by the high 4 bits of b1.
        out[index++] = map[b0 shl 4 and 0x3f or (b1 shr 4)]
        out[index++] = map[b1 shl 2 and 0x3f or (b2 shr 6)]
        out[index++] = map[b2 and 0x3f]
    }

    // Handle leftovers.
    when (size - inCharCount) {
        1 -> {
            val b0 = this[i].toInt() and 0xff
            out[index++] = map[b0 shr 2]
            out[index++] = map[b0 shl 4 and 0x3f]
            // Padding is always '=', whichever alphabet map is.
            out[index++] = '='.code.toByte()
            out[index] = '='.code.toByte()
        }
        2 -> {
            val b0 = this[i++].toInt() and 0xff
            val b1 = this[i].toInt() and 0xff
            out[index++] = map[b0 shr 2]
            out[index++] = map[b0 shl 4 and 0x3f or (b1 shr 4)]
            out[index++] = map[b1 shl 2 and 0x3f]
            out[index] = '='.code.toByte()
        }
    }

    return String(out, Charsets.UTF_8)
}

/**
 * @see ByteArray.encode
 */
fun getUrlSafeAlphabet(): ByteArray = URL_SAFE_ALPHABET
