/*
 * Normalises codec and decoder names. A fallback decoder is written "A (fallback from B)":
 * getDecoderName cuts it to A, and getFallbackFrom to B, or to null without the note.
 */
package com.zy16163.cloudphone.core

import java.util.Locale

/** Codec and decoder names as the decode reports give them. */
object CodecUtils {
    /** "hevc" for H.265, "avc" for H.264, else the codec in lower case. */
    @JvmStatic
    fun getCodecType(codec: String?): String? = when (codec?.uppercase(Locale.US)) {
        // Matching is on the upper-cased name, so "h265" gives "hevc". Other codecs come back
        // lower-cased, so "VP9" gives "vp9".
        null -> null
        "H265", "HEVC" -> "hevc"
        "H264", "AVC" -> "avc"
        else -> codec.lowercase(Locale.US)
    }

    /** The decoder's own name, without the fallback note ("A (fallback from B)" gives "A"). */
    @JvmStatic
    fun getDecoderName(codecName: String?): String? = codecName?.substringBefore(" (fallback from ")?.trim()

    /** Software decoders: Android's own (c2.android.*, OMX.google.*) and the engine's libvpx/ffmpeg. */
    @JvmStatic
    fun isSoftwareDecoder(codecName: String?): Boolean {
        // The fallback note is cut before testing, so only the decoder in use counts. A null name
        // is not software.
        val name = getDecoderName(codecName)?.lowercase(Locale.US) ?: return false
        // Lower-casing first makes "OMX.google.h264.decoder" match the omx.google. prefix.
        return name.startsWith("c2.android.") || name.startsWith("omx.google.") ||
            name.contains("libvpx") || name.contains("ffmpeg") || name.contains("software")
    }

    /** The decoder this one replaced, when it is a fallback. */
    @JvmStatic
    fun getFallbackFrom(codecName: String?): String? =
        codecName?.substringAfter(" (fallback from ", "")?.removeSuffix(")")?.takeIf { it.isNotEmpty() }
}
