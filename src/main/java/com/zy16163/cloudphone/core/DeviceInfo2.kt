package com.zy16163.cloudphone.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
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

    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** 需要 READ_PHONE_STATE 权限；Android 10 起普通应用取不到，返回空串。 */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getImei(context: Context): String {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        return try {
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
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        return try {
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
        val prefs = SharedPrefs.forGroup("device")
        prefs.getString("unique_id")?.takeIf { it.isNotEmpty() }?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.putString("unique_id", id)
        return id
    }

    /** 主板平台（ro.board.platform），取不到时为 Build.BOARD。 */
    @JvmStatic
    fun getBoardCpu(context: Context): String {
        val platform = try {
            Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                .invoke(null, "ro.board.platform") as? String
        } catch (e: Exception) {
            null
        }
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
}
