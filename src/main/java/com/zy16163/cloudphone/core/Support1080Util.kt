/*
 * Decides once per process whether the device can handle 1080p video. Settings from
 * CustomizeSettingsSp come first: a CPU whitelist or blacklist match wins, then an explicit "true"
 * or "false" default. Otherwise a MediaCodec probe decides, and its string result is kept in
 * shared preferences so later launches skip the probe. isSupport1080 is the only public entry and
 * memoizes the answer in a static field.
 */
package com.zy16163.cloudphone.core

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.text.TextUtils

/**
 * 判断是否支持1080P
 *
 */
object Support1080Util {
    private const val TAG = "P1080Util"
    /**
     * Null until the first isSupport1080 call; afterwards holds the decision for the rest of the
     * process.
     */
    private var sIsSupport1080: Boolean? = null

    private fun detectSupport1080(context: Context) : Boolean {
        var result = false
        val cpuWhiteList = CustomizeSettingsSp.getString("hardware", "cpu_support_1080", "")
        val cpuBlackList = CustomizeSettingsSp.getString("hardware", "cpu_not_support_1080", "")
        val cpu1080Default = CustomizeSettingsSp.getString("hardware", "cpu_1080_default", "")
        Logger2.e(TAG, "support1080: '$cpuWhiteList' ,noSupport1080: '$cpuBlackList' ,cpuDefault:'$cpu1080Default'")
        // The CPU is looked up only when at least one list is non-blank. Matching is exact and
        // untrimmed, and the whitelist is checked first, so a CPU in both lists counts as
        // supported. For example, whitelist "x,y" with CPU "y" returns true.
        if(cpuWhiteList.isNotBlank() || cpuBlackList.isNotBlank()) {
            //黑白名单配置不为空才进行cpu判断
            val cpu = DeviceInfo2.getBoardCpu(context)
            Logger2.e(TAG, "cpu $cpu")
            if (!TextUtils.isEmpty(cpu)) {
                for (data in cpuWhiteList.split(",")) {
                    if (cpu == data) {
                        return true
                    }
                }
                for (data in cpuBlackList.split(",")) {
                    if (cpu == data) {
                        return false
                    }
                }
            }
        }
        // Only the exact strings "true" and "false" decide here; any other value falls through to
        // the cached codec check.
        if("true" == cpu1080Default) {
            return true
        } else if ("false" == cpu1080Default) {
            return false
        }
        result = checkCachedSupport(context)
        return result
    }

    private fun checkCachedSupport(context: Context) : Boolean {
        val sharedPref = context.getSharedPreferences("pref_unique_device_id", Context.MODE_PRIVATE)
        // The probe runs only when nothing is stored yet. Its "true" or "false" string is then
        // saved, so it survives restarts, and later calls only compare it with "true".
        var isSupport = sharedPref.getString("sp_support_1080_1", null)
        if (TextUtils.isEmpty(isSupport)) {
            isSupport = detectCodecSupport()
            val editor = sharedPref.edit()
            editor.putString("sp_support_1080_1", isSupport)
            editor.apply()
        }

        return "true" == isSupport
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun detectCodecSupport() : String {
        val codecCount = MediaCodecList.getCodecCount()
        var find1080 = 0
        for (i in 0 until codecCount) {
            val codecInfo = MediaCodecList.getCodecInfoAt(i)
            // Only decoders count; encoders and platform software codecs with the listed name
            // prefixes are skipped, leaving hardware decoders.
            if (codecInfo.isEncoder) continue
            val codecName = codecInfo.name
            if (codecName.startsWith("OMX.google")
                || codecName.startsWith("c2.android.")
            ) continue
            val codecTypes = codecInfo.supportedTypes
            for (type in codecTypes) {
                if (TextUtils.isEmpty(type)) continue
                // Only MIME types containing "avc" or "hevc", such as video/avc, are tested; types
                // without video capabilities are skipped.
                if (!type.contains("avc") && !type.contains("hevc")) continue
                var isSupport = false // 是否支持1080P编解码
                val codecCapabilities = codecInfo.getCapabilitiesForType(type)
                if (codecCapabilities == null
                    || codecCapabilities.videoCapabilities == null
                ) continue
                val videoCaps = codecCapabilities.videoCapabilities
                // Tests 1920x1080 at 30 fps. The count is only compared with zero, so one passing
                // type on any decoder makes the result "true".
                isSupport = videoCaps.areSizeAndRateSupported(1920, 1080, 30.0)
                Logger2.e(TAG, "isSupport-1080 $codecName $isSupport")
                if (isSupport) {
                    find1080++
                }
            }
        }
        return (find1080 > 0).toString()
    }

    /**
     * The first call runs detection and stores the result; later calls return it without reading
     * settings or codecs again.
     */
    fun isSupport1080(context: Context) : Boolean {
        if (sIsSupport1080 == null) {
            sIsSupport1080 = detectSupport1080(context)
            Logger2.e(TAG, "getIsSupport1080 $sIsSupport1080")
        }
        return sIsSupport1080!!
    }
}
