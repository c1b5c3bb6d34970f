package com.zy16163.cloudphone.core

/**
 * The streaming session's tunables: the network-test rules, the lag and loss thresholds that
 * count a sample as bad (ms and percent), and the toast texts shown after a reconnect (none by
 * default). Switches are read from the remote config groups stored by CustomizeSettingsSp.
 */
object RuntimeConfig {
    val isSpeedTestSkippable: Boolean = false
    val isUdpTestSkippable: Boolean = false
    val isSkipPing: Boolean = false
    /** The quality the user picked ("bluray", "high", ...), empty for automatic. */
    val selectedQuality: String = ""
    /** The least quality a region must reach in the network test. */
    val qualityRequired: String = ""
    val seriousLagSeconds: Long = 3
    val connectInfo: String = ""
    val wifiChangeInfo: String = ""
    val countThreshold: Int = 3
    val fullSpeedSeconds: Int = 60
    val highLatencyLimit: Int = 5
    val latencyThreshold: Int = 200
    val highLossLimit: Int = 5
    val lossThreshold: Int = 10
    val wifiLatencyThreshold: Int = 150
    val wifiLossThreshold: Int = 5
    val isFullSpeedAllowed: Boolean = false

    /** The remote switch group/key is "1" or "true". */
    fun isSwitchOn(group: String, key: String): Boolean {
        val v = CustomizeSettingsSp.getRaw(group, key) ?: ""
        return v == "1" || v.equals("true", ignoreCase = true)
    }
}
