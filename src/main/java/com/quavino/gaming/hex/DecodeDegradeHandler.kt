/*
 * Decides when to stop using the h265 hardware decoder for a game session and reports decode
 * outcomes. Video decoder results come in through the callback a(), which stores the latest codec
 * details in codecInfo and may trigger degradeCodec. A matching RTC message received through the
 * event bus can also trigger degradeCodec once it has been counted a configured number of times.
 * degradeCodec records the codec once, then posts to the main thread to report and push the
 * disabled list to the runtime. Thresholds and the on/off switch are read lazily from
 * CustomizeSettingsSp under a TV or non-TV key, and every public entry point except
 * buildReportParams and getDisableCodecs does nothing while degrade is disabled.
 */
package com.quavino.gaming.hex

import com.zy16163.cloudphone.core.DeviceInfo2
import com.quavino.gaming.api.NApi
import com.quavino.inner.core.push.data.DataGamesPlaying
import com.netease.android.cloudgame.event.EventBus
import com.netease.android.cloudgame.rtc.utils.NCGRtcHandler
import com.zy16163.cloudphone.core.CodecUtils
import com.zy16163.cloudphone.core.EnhanceContext
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.EventSubscribe
import com.zy16163.cloudphone.core.GlobalPushManager
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.CustomizeSettingsSp
import com.zy16163.cloudphone.core.RtcMessageEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.webrtcncg.VideoCodecMimeType
import org.webrtcncg.VideoCodecStatus
import org.webrtcncg.VideoDecodeCallback

class DecodeDegradeHandler(
    private val runtime: GameRuntime
) : VideoDecodeCallback {

    private companion object {
        const val TAG = "DecodeDegradeHandler"
    }

    /**
     * Set on any non-OK status and never cleared here, so it stays true once any failure has been
     * seen; sent as has_failed.
     */
    @Volatile
    private var hasFailed: Boolean = false

    /**
     * Set only by onDecodeSuccess; once true, a() no longer degrades on failures.
     */
    @Volatile
    private var decodeSucceeded = false
    /**
     * Set by register and unregister, and read inside the main-thread post in degradeCodec.
     */
    private var destroyed = false

    /**
     * Counts matching RTC messages for the whole life of this object.
     */
    @Volatile
    private var code2504Count = 0

    /**
     * Only "h265" can ever be added, and the contains check in degradeCodec keeps it from being
     * added twice.
     */
    private val disabledCodecs = CopyOnWriteArrayList<String>()

    /**
     * Overwritten on every a() call, so it holds the latest decoder values; on() reads codec_type
     * back from it.
     */
    private val codecInfo = ConcurrentHashMap<String, Any>()

    /**
     * Evaluated on first access only; if the setting is missing, the default false turns off every
     * entry point.
     */
    private val isDegradeEnabled: Boolean by lazy {
        val config = NApi.getIns().config
        val key =
            if (config.isTVPlatform()) "paas_hw_config_tv" else "paas_hw_config"
        val degradeEnable = CustomizeSettingsSp.getBoolean(key, "decode_degrade_enable", false)
        Logger2.info(TAG, "degradeEnable=$degradeEnable")
        degradeEnable
    }

    /**
     * 出现2504问题次数阈值，达到就降级
     */
    private val code2504Threshold: Int by lazy {
        val config = NApi.getIns().config
        val key =
            if (config.isTVPlatform()) "paas_hw_config_tv" else "paas_hw_config"
        // 默认2次
        val threshold = CustomizeSettingsSp.getInt(key, "decode_degrade_code_2504_threshold", 2)
        Logger2.info(TAG, "code2504Threshold=$threshold")
        threshold
    }

    /**
     * 硬解失败消耗时长阈值，达到就降级
     */
    private val consumeTimeThreshold: Long by lazy {
        val config = NApi.getIns().config
        val key =
            if (config.isTVPlatform()) "paas_hw_config_tv" else "paas_hw_config"
        // 默认硬解失败消耗时长阈值：5000ms
        val timeoutMs = CustomizeSettingsSp.INSTANCE.getLong(key, "decode_degrade_fail_consume_time_threshold", 5 * 1000L)
        Logger2.info(TAG, "consumeTimeThreshold=$timeoutMs")
        timeoutMs
    }

    /**
     * 硬解失败的重试次数阈值，达到就降级
     */
    private val failCountThreshold: Int by lazy {
        val config = NApi.getIns().config
        val key = if (config.isTVPlatform()) "paas_hw_config_tv" else "paas_hw_config"
        // 默认2次
        val threshold = CustomizeSettingsSp.getInt(key, "decode_degrade_fail_count_threshold", 2)
        Logger2.info(TAG, "failCountThreshold=$threshold")
        threshold
    }

    /**
     * Acts once per codec: for example, "h264" returns at once, the first "h265" call adds it and
     * posts, and later "h265" calls fail the contains check. Params are built on the calling
     * thread, and codecInfo is merged in before source is set.
     */
    private fun degradeCodec(codecType: String, source: String) {
        if (codecType != "h265") {
            return
        }
        if (isDegradeEnabled && !disabledCodecs.contains(codecType)) {
            disabledCodecs.add(codecType)
            val params = buildReportParams()
            params.putAll(codecInfo)
            params["source"] = source
            // The destroyed check runs on the main thread when the post executes, so an unregister
            // in between skips both the report and the runtime update.
            MainThreadDispatcher.getMainHandler().post {
                if (destroyed) {
                    Logger2.warn(TAG, "already destroyed, skip it.")
                } else {
                    Logger2.info(TAG, "do decode degrade")
                    EnhanceContext.getTracker().reportCode(2507, params)
                    EnhanceContext.getTracker().reportEvent("gaming_decode_degrade", params)
                    // toList hands the runtime a snapshot, not the live list.
                    runtime.setDisableCodecs(disabledCodecs.toList())
                }
            }
        }
    }

    /**
     * With the default thresholds, a non-OK status with retryTimes 2 (or consumeTime 6000 ms)
     * before any success degrades with source init_decoder; retryTimes 1 at 3000 ms does not.
     */
    override fun a(
        status: VideoCodecStatus,
        codecType: VideoCodecMimeType,
        decoder: String?,
        isHardwareDecoder: Boolean,
        retryTimes: Int,
        consumeTime: Long
    ) {
        if (!isDegradeEnabled) {
            return
        }
        if (status != VideoCodecStatus.OK) {
            hasFailed = true
        }
        // Lowercased so it can match the lowercase "h265" check in degradeCodec.
        codecInfo["codec_type"] = codecType.name.lowercase()
        codecInfo["decoder"] = decoder ?: ""
        codecInfo["is_hw"] = isHardwareDecoder
        codecInfo["fail_count"] = retryTimes
        codecInfo["consume_time"] = consumeTime
        Logger2.info(TAG, "status=$status, codecInfo=$codecInfo")
        if (status != VideoCodecStatus.OK && !decodeSucceeded) {
            if (retryTimes >= failCountThreshold || consumeTime >= consumeTimeThreshold) {
                degradeCodec(codecType.name.lowercase(), "init_decoder")
            }
        }
    }

    fun unregister() {
        if (!isDegradeEnabled) {
            return
        }
        EventBus.global.unregister(this)
        destroyed = true
    }

    fun register() {
        if (!isDegradeEnabled) {
            return
        }
        EventBus.global.register(this)
        destroyed = false
    }

    @Suppress("unused")
    @EventSubscribe("on_rtc_message_event")
    fun on(event: RtcMessageEvent) {
        // Any other message code is ignored.
        when (event.getCode()) {
            NCGRtcHandler.Msg.HW_OUTPUT_FAIL_TOO_MUCH_FROM_BEGIN.ordinal -> {
                code2504Count++
                val count = code2504Count
                Logger2.info(TAG, "code2504Count=$count")
                // Equality rather than >= means the degrade fires on exactly one message: with
                // threshold 2, only the second one. A threshold of 0 or less turns this path off.
                // If a() has never run, codecType is "" and degradeCodec returns.
                if (code2504Threshold > 0 && count == code2504Threshold) {
                    val codecType = codecInfo["codec_type"]?.toString() ?: ""
                    Logger2.info(TAG, "lastCodecType=$codecType")
                    degradeCodec(codecType, "2504")
                }
            }
        }
    }

    /**
     * The game code falls back from runtime game info, to the current playing data, to "".
     */
    fun buildReportParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        val playing = GlobalPushManager.getConfigStore().playingLiveData.value
        params["region"] = runtime.getGameInfo()?.region ?: ""
        params["disable_codecs"] = getDisableCodecs()
        params["has_failed"] = hasFailed
        params["game_code"] = runtime.getGameInfo()?.gameCode ?: playing?.gameCode ?: ""
        params["play_id"] = playing?.playId ?: ""
        params["cpu"] = DeviceInfo2.getCpuName(MainThreadDispatcher.getApplication())
        return params
    }

    fun getDisableCodecs(): String {
        // Uses joinToString's default ", " separator, giving "" when nothing is disabled.
        return disabledCodecs.joinToString()
    }

    /**
     * Reports one success event and also stops later failures from causing a degrade through a().
     */
    fun onDecodeSuccess(
        width: Int,
        height: Int,
        codecType: String?,
        codecName: String?
    ) {
        if (!isDegradeEnabled) {
            return
        }
        Logger2.info(TAG, "decodeSuccess")
        decodeSucceeded = true
        val params = buildReportParams()
        params["width"] = width
        params["height"] = height
        params["codec"] = codecType ?: ""
        params["codec_type"] = CodecUtils.getCodecType(codecType) ?: ""
        params["decoder"] = CodecUtils.getDecoderName(codecName) ?: ""
        params["is_hw"] = !CodecUtils.isSoftwareDecoder(codecName)
        params["fallback_from"] = CodecUtils.getFallbackFrom(codecName) ?: ""
        EnhanceContext.getTracker().reportEvent("gaming_decode_success", params)
    }
}
