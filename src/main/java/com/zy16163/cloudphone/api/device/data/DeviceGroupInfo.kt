/*
 * Describes a Serializable device group bound from JSON, with ids marking three reserved groups
 * and ready-made instances of them.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class DeviceGroupInfo : Serializable {
    @JsonField(name = "devices_count") var devicesCount = 0
    @JsonField(name = "id") var id = ""
    @JsonField(name = "name") var name = ""

    fun isAuthorizedGroup(): Boolean {
        return id == DEF_AUTHORIZED
    }

    /**
     * True for any of the three reserved ids, so a group with id "all" is default but not
     * authorized.
     */
    fun isDefaultGroup(): Boolean {
        return id == allGroupId || id == noGroupId || id == DEF_AUTHORIZED
    }

    companion object {
        val allGroupId = "all"
        val noGroupId = "no_group"
        private val DEF_AUTHORIZED = "accredit_group"

        /**
         * Shared instance whose name is display text; its id equals allGroupId, so isDefaultGroup
         * returns true for it.
         */
        val allGroup = DeviceGroupInfo().also {
            it.id = "all"
            it.name = "我的设备"
        }

        val noGroup = DeviceGroupInfo().also {
            it.id = "no_group"
            it.name = "未分组设备"
        }

        val authorizedGroup = DeviceGroupInfo().also {
            it.id = "accredit_group"
            it.name = "授权设备"
        }
    }
}
