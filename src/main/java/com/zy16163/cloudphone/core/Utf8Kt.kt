package com.zy16163.cloudphone.core

/**
 * Number of bytes the chars in [beginIndex, endIndex) take in UTF-8. Throws
 * IllegalArgumentException for a bad range; an empty range gives 0.
 */
fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = this.length): Long {
    var result = 0L

    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }

    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    // Count the bytes the UTF-16 string takes when encoded as UTF-8.
    var i = beginIndex
    while (i < endIndex) {
        val c = this[i].code

        when {
            // For example, 'A' takes 1 byte, 'é' (U+00E9) takes 2, and '€' (U+20AC) takes 3.
            c < 0x80 -> {
                result++
                i++
            }

            c < 0x800 -> {
                result += 2
                i++
            }

            c < 0xd800 || c > 0xdfff -> {
                result += 3
                i++
            }

            else -> {
                // A UTF-16 surrogate; check whether it starts a valid pair.
                val low = if ((i + 1 < endIndex)) this[i + 1].code else 0
                when {
                    // An unpaired or reversed surrogate counts as a single byte.
                    c > 0xdbff || low < 0xdc00 || low > 0xdfff -> {
                        // A surrogate followed by a non-surrogate or an invalid surrogate.
                        result += 1
                        i++
                    }

                    else -> {
                        // A valid surrogate pair.
                        result += 4
                        // A pair covers two chars and one code point at or above U+10000, such as
                        // U+1F600, which takes 4 bytes.
                        i += 2
                    }
                }
            }
        }
    }
    return result
}
