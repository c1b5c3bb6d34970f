package com.zy16163.cloudphone.core

/**
 * Maps the codec names "hevc" and "avc" to "h265" and "h264"; other names are returned unchanged.
 */
fun normalizeCodecMime(mime: String?): String? {
    return when (mime) {
        "hevc" -> "h265"
        "avc" -> "h264"
        else -> mime
    }
}

/**
 * Extract original codec name from fallback suffix
 * e.g., "c2.mtk.hevc.decoder.opaque (fallback from: h265)" -> "h265"
 * Returns null if no fallback suffix is present
 */
fun extractFallbackCodec(codec: String?): String? {
    if (codec.isNullOrEmpty()) return null
    val startIdx = codec.indexOf(" (fallback from: ")
    if (startIdx > -1) {
        val endIdx = codec.indexOf(")")
        // 17 is the length of " (fallback from: ", so the name starts just after the marker. The
        // end is the first ')' anywhere in the string; if that comes earlier, null is returned.
        if (endIdx >= startIdx + 17) {
            return codec.substring(startIdx + 17, endIdx)
        }
    }
    return null
}

/**
 * Check if a codec name indicates software decoding
 */
fun isSoftwareCodec(codec: String?): Boolean {
    // A null or empty name counts as software decoding.
    return if (codec.isNullOrEmpty()) {
        true
    } else {
        // Matches the text anywhere in the name, not only at the start.
        SOFTWARE_CODEC_PREFIXES.any { codec.contains(it) }
    }
}

/**
 * Strip fallback codec suffix from the name
 * e.g., "c2.mtk.hevc.decoder.opaque (fallback from: h265)" -> "c2.mtk.hevc.decoder.opaque"
 */
fun stripFallbackSuffix(codec: String?): String? {
    // Returns the whole name when the marker is absent; null stays null.
    return codec?.substringBefore(" (fallback from: ")
}

private val SOFTWARE_CODEC_PREFIXES =
    arrayOf("OMX.google.", "OMX.SEC.", "c2.android.", "FFmpeg", "libvpx")
