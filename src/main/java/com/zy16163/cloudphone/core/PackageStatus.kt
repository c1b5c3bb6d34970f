/*
 * Only the string "normal" means selectable, and ACTIVE, Installed and getDefault() all return it.
 * getStatusLabel and statusText look the status up in a fixed map, so null or any string not in
 * the map gives null.
 */
package com.zy16163.cloudphone.core

/**
 * 设备相对某个应用包或充值类型的可选状态（服务端 package_status）：normal 可选，其余带说明、不可选。
 */
object PackageStatus {
    const val NORMAL = "normal"
    const val ACTIVE = NORMAL
    const val Installed = NORMAL

    private val labels = mapOf(
        "installing" to "安装中",
        "pushing" to "传输中",
        "unsupported" to "不支持",
        "unavailable" to "不可用"
    )

    @JvmStatic
    fun getDefault() = NORMAL

    /** 不可选状态的说明，可选或未知状态为 null。 */
    @JvmStatic
    fun getStatusLabel(status: String?): String? = labels[status]

    @JvmStatic
    fun statusText(status: String?): String? = getStatusLabel(status)
}
