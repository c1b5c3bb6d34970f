package com.zy16163.cloudphone.core

import okio.Buffer as WriteBuffer
import okio.ByteString

/**
 * Lowercase only; decodeHexDigit also accepts uppercase.
 */
private val HEX_DIGITS =
    charArrayOf(
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'a',
        'b',
        'c',
        'd',
        'e',
        'f',
    )

/**
 * Number of UTF-16 chars in the first [codePointLimit] code points of [utf8], or -1 if a control
 * character or an invalid sequence comes before that limit is reached.
 */
fun prefixCharCount(utf8: ByteArray, codePointLimit: Int): Int = scanUtf8Prefix(utf8, codePointLimit)

/**
 * Writes byteCount bytes of this ByteString, starting at offset, into buffer.
 */
fun ByteString.writeTo(buffer: WriteBuffer,
                       offset: Int,
                       byteCount: Int)  {
    buffer.write(this, offset, byteCount)
}

/**
 * Returns the shared array itself, so changing an element changes it for every caller.
 */
fun hexDigits(): CharArray = HEX_DIGITS

fun hexDigitValue(c: Char): Int = decodeHexDigit(c)

/**
 * For example, '7' gives 7, while 'b' and 'B' both give 11. Any other char throws
 * IllegalArgumentException.
 */
private fun decodeHexDigit(c: Char): Int =
    when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }

/**
 * Walks utf8 one code point at a time and counts the UTF-16 chars they need. Control characters
 * other than '\n' and '\r' give -1. A truncated or malformed sequence gives the count so far only
 * if the limit was reached exactly there, and -1 otherwise.
 */
private fun scanUtf8Prefix(utf8: ByteArray, textLimitInCodePoints: Int): Int {
    val byteLimit = utf8.size
    var byteIndex = 0
    var textInCodePoints = 0
    var codePointCount = 0
    byteCountLoop@ while (byteIndex < byteLimit) {
        val b0 = utf8[byteIndex].toInt()
        // Bytes are signed, so lead bytes are told apart by arithmetic shifts. For example, 0xC3
        // is -61 and -61 shr 5 is -2, which marks the 2-byte case.
        when {
            b0 >= 0 -> {
                // 0xxxxxxx: a single-byte (ASCII) code point.
                if (textInCodePoints++ == textLimitInCodePoints) {
                    break@byteCountLoop
                }
                // Reject control characters other than line breaks, and the replacement character.
                when {
                    b0 != '\n'.code &&
                        b0 != '\r'.code &&
                        (b0 in 0..31 || b0 in 127..159) ||
                        b0 == 0xfffd -> return -1 // This character isn't printable.
                }
                // One UTF-16 char for a code point below 0x10000, two otherwise.
                codePointCount += if (b0 < 0x10000) 1 else 2
                // The inner loop consumes a run of ASCII bytes without going back through the
                // lead-byte dispatch.
                byteIndex++
                while (byteIndex < byteLimit && utf8[byteIndex] >= 0) {
                    // 0xxxxxxx: a single-byte (ASCII) code point.
                    val b = utf8[byteIndex].toInt()
                    if (textInCodePoints++ == textLimitInCodePoints) {
                        break@byteCountLoop
                    }
                    when {
                        b != '\n'.code &&
                            b != '\r'.code &&
                            (b in 0..31 || b in 127..159) ||
                            b == 0xfffd -> return -1 // This character isn't printable.
                    }
                    codePointCount++ // One UTF-16 char for an ascii character.
                    byteIndex++
                }
                continue
            }

            b0 shr 5 == -0x2 -> {
                // 0xc0..0xdf: a leading byte of a 2-byte code point.
                if (byteLimit <= byteIndex + 1) {
                    // We can't read both bytes of this 2-byte code point; return early.
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val b1 = utf8[byteIndex].toInt()
                val b2 = utf8[byteIndex + 1].toInt()
                if (b2 and 0xc0 != 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                // The XOR cancels both the sign extension and the 110/10 marker bits. For example,
                // bytes 0xC3 0xA9 give 0xE9 ('é').
                val codePoint = (b1 shl 6) xor b2 xor 0xf80
                // A value below 0x80 is an overlong encoding of an ASCII char and is treated as
                // malformed.
                if (codePoint < 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                if (textInCodePoints++ == textLimitInCodePoints) {
                    break@byteCountLoop
                }
                when {
                    codePoint != '\n'.code &&
                        codePoint != '\r'.code &&
                        (codePoint in 0..31 || codePoint in 127..159) ||
                        codePoint == 0xfffd -> return -1 // This character isn't printable.
                }
                // One UTF-16 char for a code point below 0x10000, two otherwise.
                codePointCount += if (codePoint < 0x10000) 1 else 2
                byteIndex += 2
            }

            b0 shr 4 == -0x2 -> {
                // 0xe0..0xef: a leading byte of a 3-byte code point.
                if (byteLimit <= byteIndex + 2) {
                    // We can't read all 3 bytes of this 3-byte code point; return early.
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val b1 = utf8[byteIndex].toInt()
                val b2 = utf8[byteIndex + 1].toInt()
                if (b2 and 0xc0 != 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val b3 = utf8[byteIndex + 2].toInt()
                if (b3 and 0xc0 != 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val codePoint = (b1 shl 12) xor (b2 shl 6) xor b3 xor 0xfffe1f80.toInt()
                // Below 0x800 is overlong for 3 bytes.
                if (codePoint < 0x800) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                // Surrogate code points cannot be encoded in UTF-8 and are treated as malformed.
                if (codePoint in 0xd800..0xdfff) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                if (textInCodePoints++ == textLimitInCodePoints) {
                    break@byteCountLoop
                }
                when {
                    codePoint != '\n'.code &&
                        codePoint != '\r'.code &&
                        (codePoint in 0..31 || codePoint in 127..159) ||
                        codePoint == 0xfffd -> return -1 // This character isn't printable.
                }
                // One UTF-16 char for a code point below 0x10000, two otherwise.
                codePointCount += if (codePoint < 0x10000) 1 else 2
                byteIndex += 3
            }

            b0 shr 3 == -0x2 -> {
                // 0xf0..0xf7: a leading byte of a 4-byte code point.
                if (byteLimit <= byteIndex + 3) {
                    // We can't read all 4 bytes of this 4-byte code point; return early.
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val b1 = utf8[byteIndex].toInt()
                val b2 = utf8[byteIndex + 1].toInt()
                if (b2 and 0xc0 != 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val b3 = utf8[byteIndex + 2].toInt()
                if (b3 and 0xc0 != 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val b4 = utf8[byteIndex + 3].toInt()
                if (b4 and 0xc0 != 0x80) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                val codePoint: Int =
                    ((b1 shl 18) xor
                        (b2 shl 12) xor
                        (b3 shl 6) xor
                        b4 xor
                        0x381f80)
                // Values above U+10FFFF, or below U+10000 (overlong), are malformed in the 4-byte
                // form.
                if (codePoint > 0x10ffff) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                if (codePoint in 0xd800..0xdfff) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                if (codePoint < 0x10000) {
                    return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
                }
                if (textInCodePoints++ == textLimitInCodePoints) {
                    break@byteCountLoop
                }
                when {
                    codePoint != '\n'.code &&
                        codePoint != '\r'.code &&
                        (codePoint in 0..31 || codePoint in 127..159) ||
                        codePoint == 0xfffd -> return -1 // This character isn't printable.
                }
                // Two UTF-16 chars for a code point >= 0x10000.
                codePointCount += if (codePoint < 0x10000) 1 else 2
                byteIndex += 4
            }

            else -> {
                // 0x80..0xbf: a continuation of a multi-byte code point.
                // 0xf8..0xff: a non-ASCII leading byte.
                return if (textInCodePoints == textLimitInCodePoints) codePointCount else -1
            }
        }
    }

    // We've reached either the end of the input or the limit, whichever comes first.
    return codePointCount
}
