/*
 * Declares access to server-sent settings grouped by name: syncGroups fetches groups and stores
 * them on the device, the get methods read the stored values, and fetchGroups returns a fresh copy
 * without storing it. The companion constants name the groups the app reads, with their keys in
 * each constant's comment.
 */
package com.zy16163.cloudphone.core

/**
 * 服务端下发的分组配置（customize settings）：[syncGroups] 拉取并保存到本地，get* 读取本地值。
 * 由 plugin.setting.PluginSetting 实现。
 */
interface RemoteConfig {
    fun syncGroups(vararg groups: String)

    /** 只拉取、不保存：分组名 -> (键 -> 值)。 */
    suspend fun fetchGroups(group: String): ApiResult<Map<String, Map<String, String>>>

    fun reset()

    fun getInt(group: String, key: String, def: Int): Int

    fun getString(group: String, key: String): String?

    fun getLong(group: String, key: String, def: Long): Long

    /** 应用读取的配置分组。 */
    companion object {
        /** limit_time_minimum（小时）、rule（更换说明）。 */
        const val GROUP_DEVICE_CHANGE = "device_change"

        /** limit_time（秒）、synchronous_operation（群控台数上限）。 */
        const val GROUP_BATCH_OPERATION = "batch_operation"

        /** group_buying（“文字##链接”）、pay_method_qrcode（渠道列表）。 */
        const val GROUP_PURCHASE = "purchase"

        /** introduce（授权说明）。 */
        const val GROUP_DEVICE_AUTHORIZE = "device_authorize"

        /** alert（一键新机提示）。 */
        const val GROUP_QUICK_RESET = "quick_reset"

        /** channel（隐藏菜单项的渠道列表）。 */
        const val GROUP_DEVICE_DETAIL = "device_detail"

        /** qq（用户群）、vip_customer_tips（专属客服提示）。 */
        const val GROUP_ABOUT = "about"
    }
}
