/*
 * Gathers identifiers, hardware facts and codec facts about the running phone from system
 * services, Build fields and MediaCodecList, reading them again on each call. The only state is
 * the h265Disabled flag and the unique_id stored in the "device" preference group. setDisableH265
 * writes the flag, and getClientInfo reads it, and through it getInfoMap. Lookups that can throw a
 * SecurityException or RuntimeException catch it and return an empty string, an empty list or
 * false. Methods without a Context take the Application from MainThreadDispatcher.
 */
package com.zy16163.cloudphone.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.util.UUID

/**
 * 设备标识与型号。取不到的标识返回空串；应用内没有 OAID 服务，OAID 恒为空串。
 */
object DeviceInfo2 {

    /**
     * Settings.Secure may return null, which becomes an empty string.
     */
    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** 需要 READ_PHONE_STATE 权限；Android 10 起普通应用取不到，返回空串。 */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getImei(context: Context): String {
        // Returns before touching TelephonyManager, whose identifier calls need this permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        return try {
            // getImei exists from API 26, and older releases use getDeviceId; a null from either
            // becomes an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei ?: "" else tm.deviceId ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    @JvmStatic
    fun getOaid(): String = ""

    @JvmStatic
    fun getMsaOaid(): String = ""

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getWifiMac(context: Context): String {
        // Gets the Wi-Fi service from the application context; a missing service gives an empty
        // string.
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        return try {
            // A null connectionInfo or a null MAC becomes an empty string.
            wifi.connectionInfo?.macAddress ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    /** 本机安装后首次生成并保存的随机标识。 */
    @JvmStatic
    fun getUniqueId(): String {
        // The ID is kept in the "device" preference group, so every later call returns the same
        // value.
        val prefs = SharedPrefs.forGroup("device")
        // An empty stored value counts as missing, so a new ID is generated and saved.
        prefs.getString("unique_id")?.takeIf { it.isNotEmpty() }?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.putString("unique_id", id)
        return id
    }

    /** 主板平台（ro.board.platform），取不到时为 Build.BOARD。 */
    @JvmStatic
    fun getBoardCpu(context: Context): String {
        // SystemProperties is not part of the public SDK, so it is reached by reflection; any
        // failure leaves platform null.
        val platform = try {
            Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                .invoke(null, "ro.board.platform") as? String
        } catch (e: Exception) {
            null
        }
        // Both null and empty fall back to Build.BOARD.
        return if (platform.isNullOrEmpty()) Build.BOARD else platform
    }

    /** 系统的 HTTP User-Agent。 */
    @JvmStatic
    fun getNativeUserAgent(): String =
        System.getProperty("http.agent")?.takeIf { it.isNotEmpty() }
            ?: "Dalvik (Linux; U; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** 系统 User-Agent 加上应用名与版本。 */
    @JvmStatic
    fun buildUserAgent(): String = "${getNativeUserAgent()} CloudPhone/${AppInfo.getVersionName()}"

    /** H.265 decoding turned off by the RTC blacklist. */
    @Volatile
    private var h265Disabled = false

    /**
     * The flag is volatile, so getClientInfo calls made later on other threads see the new value.
     */
    @JvmStatic
    fun setDisableH265(disabled: Boolean) {
        h265Disabled = disabled
    }

    /** The hardware video decoders (H.264 and H.265), minus the codecs in [disabled]; comma-separated. */
    @JvmStatic
    @JvmOverloads
    fun getApkDecoder(disabled: List<String>? = null): String = codecNames(false)
        .filter { name -> disabled?.none { name.contains(it, ignoreCase = true) } ?: true }
        .joinToString(",")

    /**
     * Encoder counterpart of getApkDecoder: every H.264 or H.265 encoder name, comma-joined and
     * unfiltered, or empty when the codec list cannot be read.
     */
    @JvmStatic
    fun getEncoders(context: Context): String = codecNames(true).joinToString(",")

    /** The codecs the stream may use, best first: "hevc,h264", or "h264" without H.265 decoding. */
    @JvmStatic
    fun getClientInfo(context: Context): String =
        if (!h265Disabled && hasDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC)) "hevc,h264" else "h264"

    /** The SoC (Build.SOC_MODEL, else Build.HARDWARE). */
    @JvmStatic
    fun getCpuName(context: Context): String =
        if (Build.VERSION.SDK_INT >= 31 && Build.SOC_MODEL != Build.UNKNOWN) Build.SOC_MODEL else Build.HARDWARE

    /** The GPU is only known inside a GL context, which the app does not open for this: empty. */
    @JvmStatic
    fun getGpuModel(context: Context): String = ""

    /** The active network's type: "WIFI", "MOBILE", "ETHERNET", or "NONE". */
    @JvmStatic
    fun getDeviceId(): String {
        // With no connectivity service the result is "NONE".
        val cm = MainThreadDispatcher.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "NONE"
        // If the active network has no capabilities, the result is also "NONE".
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "NONE"
        // The checks run in this order, so a network that reports both Wi-Fi and cellular
        // transports counts as "WIFI".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "NONE"
        }
    }

    /** "pad" on a large screen, else "phone". */
    @JvmStatic
    fun getDeviceType(): String {
        val config = MainThreadDispatcher.getApplication().resources.configuration
        // A smallest width of 411dp gives "phone", and 600dp or more gives "pad".
        return if (config.smallestScreenWidthDp >= 600) "pad" else "phone"
    }

    /**
     * The display's densityDpi value, returned unchanged.
     */
    @JvmStatic
    fun getDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    /** The screen size, long side first, e.g. "2400x1080". */
    @JvmStatic
    fun getResolution(context: Context): String {
        val dm = context.resources.displayMetrics
        // Orders by size, not by orientation, so a 1080x2400 portrait screen and a 2400x1080
        // landscape one both give "2400x1080".
        return "${maxOf(dm.widthPixels, dm.heightPixels)}x${minOf(dm.widthPixels, dm.heightPixels)}"
    }

    /** A 1080p stream fits: the screen's short side is at least 1080 and H.264 decodes 1920x1080. */
    @JvmStatic
    fun isSupport1080(context: Context): Boolean {
        val dm = context.resources.displayMetrics
        // Both checks must pass, so a 720-pixel short side fails even with a capable decoder.
        return minOf(dm.widthPixels, dm.heightPixels) >= 1080 && supportsFps(1920, 1080, 30)
    }

    /** An H.264 decoder takes width x height at fps frames a second. */
    @JvmStatic
    fun supportsFps(width: Int, height: Int, fps: Int): Boolean = try {
        // Builds the codec list on each call; `== true` turns missing video capabilities into
        // false, and a RuntimeException also gives false.
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true) } &&
                info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).videoCapabilities
                    ?.areSizeAndRateSupported(width, height, fps.toDouble()) == true
        }
    } catch (e: RuntimeException) {
        false
    }

    /** The app's memory in use, bytes. */
    @JvmStatic
    fun getMemoryUsage(): Long = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }

    /** The device facts the stream reports: model, system, codecs ("codec"), screen. */
    @JvmStatic
    fun getInfoMap(): Map<String, String> {
        // The "codec" value follows h265Disabled, so setDisableH265 must run first for the
        // blacklist to show in the map.
        val app = MainThreadDispatcher.getApplication()
        return mapOf(
            "model" to Build.MODEL,
            "brand" to Build.BRAND,
            "os" to "Android ${Build.VERSION.RELEASE}",
            "cpu" to getCpuName(app),
            "codec" to getClientInfo(app),
            "resolution" to getResolution(app),
            "dpi" to getDpi(app).toString()
        )
    }

    /**
     * True when any decoder lists the MIME type, compared ignoring case; no size or rate limits
     * are checked.
     */
    private fun hasDecoder(mime: String): Boolean = try {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(mime, true) }
        }
    } catch (e: RuntimeException) {
        false
    }

    /**
     * Shared by getApkDecoder and getEncoders. For example, passing ["foo"] to getApkDecoder drops
     * every name that contains "foo" in any letter case.
     */
    private fun codecNames(encoder: Boolean): List<String> = try {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { info ->
            info.isEncoder == encoder && info.supportedTypes.any {
                it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true) || it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, true)
            }
        }.map { it.name }
    } catch (e: RuntimeException) {
        emptyList()
    }
}
