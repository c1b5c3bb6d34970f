/*
 * Converts DeviceInfo objects to and from JSON with Moshi, mapping snake_case keys onto its
 * properties. Child adapters are created once in the constructor, and every property of the same
 * type shares one of them, so a single String adapter serves all the optional text fields.
 * fromJson reads keys in any order into locals, then builds a default DeviceInfo and copies over
 * only what was read. toJson writes all 26 keys in a fixed order. The position of each name in
 * options is the case number used in fromJson, so the two must change together.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.unexpectedNull
import java.util.Objects

class DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfo>() {
    /**
     * Prebuilt key table for selectName, which returns the position of a matched key (0 for
     * adb_proxy through 25 for snapshot_url) or -1. Several keys differ from the property they
     * fill: can_accredit feeds canAuthorize, recharge_type_icon feeds iconUrl, ip_agent feeds
     * ipProxyInfo, user_id feeds mainUserId, op_code feeds opStatus and device_transfer_flag_cn
     * feeds deviceTransferFlagInfo.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adb_proxy", "agent", "can_accredit",
        "color", "container", "container_status", "device_replace_remain_cnt",
        "device_transfer_flag", "device_transfer_flag_cn", "expire_time", "group_id",
        "recharge_type_icon", "id", "ip_agent", "is_accredit_device", "is_accredited_device",
        "last_op", "user_id", "mobile_type", "name", "op_code", "package_status",
        "pay_recharge_type_id", "port", "region", "snapshot_url")

    /**
     * String adapter reused for every optional text property, such as agent, color, name and
     * region, and not only for adbProxy; whatever it returns, null included, is stored.
     */
    private val adbProxyAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "adbProxy")
    /**
     * Primitive boolean adapter shared by canAuthorize, isAccreditDevice and isAccreditedDevice.
     */
    private val canAuthorizeAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "canAuthorize")
    /**
     * String adapter for the required text properties containerStatus, mobileType and
     * packageStatus; a null result from it aborts parsing instead of being stored.
     */
    private val containerStatusAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "containerStatus")
    /**
     * Primitive int adapter shared by deviceChangeRemainCnt, deviceTransferFlag and port.
     */
    private val deviceChangeRemainCntAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "deviceChangeRemainCnt")
    /**
     * Primitive long adapter used only for expire_time, which is stored as expireTimeInS.
     */
    private val expireTimeInSAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "expireTimeInS")
    /**
     * Adapter for the nested ip_agent object; like the optional strings, its result is stored even
     * when it is null.
     */
    private val ipProxyInfoAdapter: JsonAdapter<IpProxyInfo> = moshi.adapter(
        IpProxyInfo::class.java, emptySet(), "ipProxyInfo")

     /**
      * Gives the text GeneratedJsonAdapter(DeviceInfo) when the adapter is printed.
      */
     override fun toString(): String {
        return StringBuilder(32)
            .append("GeneratedJsonAdapter(")
            .append("DeviceInfo")
            .append(')').toString().toString()
    }
    /**
     * Reads one JSON object and returns a fully built DeviceInfo. For example,
     * {"port":5555,"name":null,"x":1} sets port to 5555 and name to null, skips x, and leaves
     * every other property at the value DeviceInfo() gives it. If a key is repeated, the later
     * value overwrites the earlier one, so the last one wins.
     */
    override fun fromJson(reader: JsonReader): DeviceInfo {
        reader.beginObject()
        // Nullable fields track whether they were present so that absent keys keep the defaults.
        var adbProxy: String? = null
        var adbProxySet = false
        var agent: String? = null
        var agentSet = false
        // Required properties have no Set flag: a null local here can only mean the key never
        // appeared, because a JSON null for these keys makes parsing fail.
        var canAuthorize: Boolean? = null
        var color: String? = null
        var colorSet = false
        var container: String? = null
        var containerSet = false
        var containerStatus: String? = null
        var deviceChangeRemainCnt: Int? = null
        var deviceTransferFlag: Int? = null
        var deviceTransferFlagInfo: String? = null
        var deviceTransferFlagInfoSet = false
        var expireTimeInS: Long? = null
        var groupId: String? = null
        var groupIdSet = false
        var iconUrl: String? = null
        var iconUrlSet = false
        var id: String? = null
        var idSet = false
        var ipProxyInfo: IpProxyInfo? = null
        var ipProxyInfoSet = false
        var isAccreditDevice: Boolean? = null
        var isAccreditedDevice: Boolean? = null
        var lastOp: String? = null
        var lastOpSet = false
        var mainUserId: String? = null
        var mainUserIdSet = false
        var mobileType: String? = null
        var name: String? = null
        var nameSet = false
        var opStatus: String? = null
        var opStatusSet = false
        var packageStatus: String? = null
        var payRechargeTypeId: String? = null
        var payRechargeTypeIdSet = false
        var port: Int? = null
        var region: String? = null
        var regionSet = false
        var snapshotUrl: String? = null
        var snapshotUrlSet = false

        // Walks the object's keys in whatever order they arrive; every branch must consume its
        // value so the reader ends up at the next key.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    adbProxy = adbProxyAdapter.fromJson(reader)
                    adbProxySet = true
                }
                1 -> {
                    agent = adbProxyAdapter.fromJson(reader)
                    agentSet = true
                }
                // If a required key is present with a null value, parsing stops with a
                // JsonDataException that names both canAuthorize and can_accredit.
                2 -> canAuthorize = canAuthorizeAdapter.fromJson(reader)
                    ?: throw unexpectedNull("canAuthorize", "can_accredit", reader)
                3 -> {
                    color = adbProxyAdapter.fromJson(reader)
                    colorSet = true
                }
                4 -> {
                    container = adbProxyAdapter.fromJson(reader)
                    containerSet = true
                }
                5 -> containerStatus = containerStatusAdapter.fromJson(reader)
                    ?: throw unexpectedNull("containerStatus", "container_status", reader)
                6 -> deviceChangeRemainCnt = deviceChangeRemainCntAdapter.fromJson(reader) ?: throw unexpectedNull("deviceChangeRemainCnt", "device_replace_remain_cnt", reader)
                // device_transfer_flag is read with the same int adapter as the remaining-count
                // field and is required in the same way.
                7 -> deviceTransferFlag = deviceChangeRemainCntAdapter.fromJson(reader) ?: throw unexpectedNull("deviceTransferFlag", "device_transfer_flag", reader)
                8 -> {
                    deviceTransferFlagInfo = adbProxyAdapter.fromJson(reader)
                    deviceTransferFlagInfoSet = true
                }
                9 -> expireTimeInS = expireTimeInSAdapter.fromJson(reader)
                    ?: throw unexpectedNull("expireTimeInS", "expire_time", reader)
                10 -> {
                    groupId = adbProxyAdapter.fromJson(reader)
                    groupIdSet = true
                }
                11 -> {
                    iconUrl = adbProxyAdapter.fromJson(reader)
                    iconUrlSet = true
                }
                12 -> {
                    id = adbProxyAdapter.fromJson(reader)
                    idSet = true
                }
                13 -> {
                    ipProxyInfo = ipProxyInfoAdapter.fromJson(reader)
                    ipProxyInfoSet = true
                }
                14 -> isAccreditDevice = canAuthorizeAdapter.fromJson(reader) ?: throw unexpectedNull("isAccreditDevice", "is_accredit_device", reader)
                15 -> isAccreditedDevice = canAuthorizeAdapter.fromJson(reader) ?: throw unexpectedNull("isAccreditedDevice", "is_accredited_device", reader)
                16 -> {
                    lastOp = adbProxyAdapter.fromJson(reader)
                    lastOpSet = true
                }
                17 -> {
                    mainUserId = adbProxyAdapter.fromJson(reader)
                    mainUserIdSet = true
                }
                // mobile_type and package_status share the required-string adapter, so a null for
                // either one fails just like container_status.
                18 -> mobileType = containerStatusAdapter.fromJson(reader) ?: throw unexpectedNull("mobileType", "mobile_type", reader)
                19 -> {
                    name = adbProxyAdapter.fromJson(reader)
                    nameSet = true
                }
                20 -> {
                    opStatus = adbProxyAdapter.fromJson(reader)
                    opStatusSet = true
                }
                21 -> packageStatus = containerStatusAdapter.fromJson(reader) ?: throw unexpectedNull("packageStatus", "package_status", reader)
                22 -> {
                    payRechargeTypeId = adbProxyAdapter.fromJson(reader)
                    payRechargeTypeIdSet = true
                }
                // port is required: it is read as an int by the shared adapter, and a null value
                // fails the read.
                23 -> port = deviceChangeRemainCntAdapter.fromJson(reader) ?: throw unexpectedNull("port", "port", reader)
                24 -> {
                    region = adbProxyAdapter.fromJson(reader)
                    regionSet = true
                }
                25 -> {
                    snapshotUrl = adbProxyAdapter.fromJson(reader)
                    snapshotUrlSet = true
                }
                -1 -> {
                    // For an unknown key, selectName does not consume the unmatched name, so both
                    // the name and its value are skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Starts from the no-argument constructor so that each property the JSON did not supply
        // keeps its declared default.
        return DeviceInfo().apply {
            // Optional properties are assigned whenever their key was seen, so an explicit JSON
            // null overwrites a non-null default.
            if (adbProxySet) {
                this.adbProxy = adbProxy
            }
            if (agentSet) {
                this.agent = agent
            }
            // Required properties fall back to their current default through the elvis operator,
            // since null at this point can only mean the key was absent.
            this.canAuthorize = canAuthorize ?: this.canAuthorize
            if (colorSet) {
                this.color = color
            }
            if (containerSet) {
                this.container = container
            }
            this.containerStatus = containerStatus ?: this.containerStatus
            this.deviceChangeRemainCnt = deviceChangeRemainCnt ?: this.deviceChangeRemainCnt
            this.deviceTransferFlag = deviceTransferFlag ?: this.deviceTransferFlag
            if (deviceTransferFlagInfoSet) {
                this.deviceTransferFlagInfo = deviceTransferFlagInfo
            }
            this.expireTimeInS = expireTimeInS ?: this.expireTimeInS
            if (groupIdSet) {
                this.groupId = groupId
            }
            if (iconUrlSet) {
                this.iconUrl = iconUrl
            }
            if (idSet) {
                this.id = id
            }
            if (ipProxyInfoSet) {
                this.ipProxyInfo = ipProxyInfo
            }
            this.isAccreditDevice = isAccreditDevice ?: this.isAccreditDevice
            this.isAccreditedDevice = isAccreditedDevice ?: this.isAccreditedDevice
            if (lastOpSet) {
                this.lastOp = lastOp
            }
            if (mainUserIdSet) {
                this.mainUserId = mainUserId
            }
            this.mobileType = mobileType ?: this.mobileType
            if (nameSet) {
                this.name = name
            }
            if (opStatusSet) {
                this.opStatus = opStatus
            }
            this.packageStatus = packageStatus ?: this.packageStatus
            if (payRechargeTypeIdSet) {
                this.payRechargeTypeId = payRechargeTypeId
            }
            this.port = port ?: this.port
            if (regionSet) {
                this.region = region
            }
            if (snapshotUrlSet) {
                this.snapshotUrl = snapshotUrl
            }
        }
    }

    /**
     * Writes all 26 keys in the same order as options, each through the same shared adapter that
     * reads it.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceInfo?) {
        // A null DeviceInfo is rejected with a NullPointerException carrying this message; callers
        // that need null support wrap the adapter with nullSafe().
        val value = Objects.requireNonNull<DeviceInfo>(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("adb_proxy")
        // Optional strings go through the null-tolerant adapter, so a null property is handed to
        // the writer as a null value.
        adbProxyAdapter.toJson(writer, value.adbProxy)
        writer.name("agent")
        adbProxyAdapter.toJson(writer, value.agent)
        writer.name("can_accredit")
        canAuthorizeAdapter.toJson(writer, value.canAuthorize)
        writer.name("color")
        adbProxyAdapter.toJson(writer, value.color)
        writer.name("container")
        adbProxyAdapter.toJson(writer, value.container)
        writer.name("container_status")
        containerStatusAdapter.toJson(writer, value.containerStatus)
        writer.name("device_replace_remain_cnt")
        deviceChangeRemainCntAdapter.toJson(writer, value.deviceChangeRemainCnt)
        writer.name("device_transfer_flag")
        deviceChangeRemainCntAdapter.toJson(writer, value.deviceTransferFlag)
        writer.name("device_transfer_flag_cn")
        adbProxyAdapter.toJson(writer, value.deviceTransferFlagInfo)
        writer.name("expire_time")
        expireTimeInSAdapter.toJson(writer, value.expireTimeInS)
        writer.name("group_id")
        adbProxyAdapter.toJson(writer, value.groupId)
        writer.name("recharge_type_icon")
        adbProxyAdapter.toJson(writer, value.iconUrl)
        writer.name("id")
        adbProxyAdapter.toJson(writer, value.id)
        writer.name("ip_agent")
        ipProxyInfoAdapter.toJson(writer, value.ipProxyInfo)
        writer.name("is_accredit_device")
        canAuthorizeAdapter.toJson(writer, value.isAccreditDevice)
        writer.name("is_accredited_device")
        canAuthorizeAdapter.toJson(writer, value.isAccreditedDevice)
        writer.name("last_op")
        adbProxyAdapter.toJson(writer, value.lastOp)
        writer.name("user_id")
        adbProxyAdapter.toJson(writer, value.mainUserId)
        writer.name("mobile_type")
        containerStatusAdapter.toJson(writer, value.mobileType)
        writer.name("name")
        adbProxyAdapter.toJson(writer, value.name)
        writer.name("op_code")
        adbProxyAdapter.toJson(writer, value.opStatus)
        writer.name("package_status")
        containerStatusAdapter.toJson(writer, value.packageStatus)
        writer.name("pay_recharge_type_id")
        adbProxyAdapter.toJson(writer, value.payRechargeTypeId)
        writer.name("port")
        deviceChangeRemainCntAdapter.toJson(writer, value.port)
        writer.name("region")
        adbProxyAdapter.toJson(writer, value.region)
        writer.name("snapshot_url")
        adbProxyAdapter.toJson(writer, value.snapshotUrl)
        // Closes the object opened at the start of toJson; the begin and end calls must stay
        // paired.
        writer.endObject()
    }
}
