/*
 * Converts DeviceDetailInfo to and from a JSON object with Moshi, mapping 28 snake_case keys onto
 * its properties. Six child adapters are built once from the Moshi instance and shared by
 * properties of matching type and nullability. fromJson reads keys in any order into locals, then
 * copies them onto a freshly constructed DeviceDetailInfo, so absent keys keep that object's
 * defaults. toJson writes every key in the same order as the lookup table, so both methods and the
 * table must change together when a property is added or renamed.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

/**
 * Uses the Moshi instance only to resolve child adapters at construction, and every field is a
 * val, so no state carries over between reads or writes.
 */
class DeviceDetailInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceDetailInfo>() {
    /**
     * The position of each key is the index selectName returns, and each branch of fromJson's when
     * is keyed by it, so inserting or reordering a key shifts every later branch; for example port
     * sits at index 25. Several keys differ from the property they fill, such as
     * recharge_type_icon for iconUrl, op_code for opStatus, user_id for mainUserId and ip_agent
     * for ipProxyInfo.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gateway_url", "root",
        "adb_proxy", "agent", "can_accredit", "color", "container", "container_status",
        "device_replace_remain_cnt", "device_transfer_flag", "device_transfer_flag_cn",
        "expire_time", "group_id", "recharge_type_icon", "id", "ip_agent", "is_accredit_device",
        "is_accredited_device", "last_op", "user_id", "mobile_type", "name", "op_code",
        "package_status", "pay_recharge_type_id", "port", "region", "snapshot_url")

    /**
     * Typed as nullable String and read for every nullable string property, not just gateway_url;
     * a null it returns is stored rather than rejected.
     */
    private val gatewayUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "gatewayUrl")

    /**
     * Primitive boolean adapter shared by root, canAuthorize, isAccreditDevice and
     * isAccreditedDevice; each read treats a null result as an error.
     */
    private val rootAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "root")

    /**
     * Non-null String adapter for containerStatus, mobileType and packageStatus; unlike
     * gatewayUrlAdapter, a null result from it makes fromJson throw.
     */
    private val containerStatusAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "containerStatus")

    /**
     * Int adapter shared by deviceChangeRemainCnt, deviceTransferFlag and port.
     */
    private val deviceChangeRemainCntAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "deviceChangeRemainCnt")

    private val expireTimeInSAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "expireTimeInS")

    /**
     * Nested ip_agent object, decoded by whatever adapter Moshi resolves for IpProxyInfo; its
     * result may be null and is stored as is.
     */
    private val ipProxyInfoAdapter: JsonAdapter<IpProxyInfo> = moshi.adapter(IpProxyInfo::class.java,
        emptySet(), "ipProxyInfo")

    /**
     * Two patterns keep absent keys apart from present ones. Required properties use a null local
     * to mean the key was missing, because a present null throws. Nullable properties pair each
     * local with an _set flag, so an explicit null overwrites the default while a missing key
     * leaves it. A repeated key simply overwrites its local, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): DeviceDetailInfo {
        // Nullable properties are only assigned when their key was present.
        var gatewayUrl: String? = null
        var gatewayUrl_set = false
        // Null here can only mean root was missing, since a JSON null for it throws below.
        var root: Boolean? = null
        var adbProxy: String? = null
        var adbProxy_set = false
        var agent: String? = null
        var agent_set = false
        var canAuthorize: Boolean? = null
        var color: String? = null
        var color_set = false
        var container: String? = null
        var container_set = false
        var containerStatus: String? = null
        var deviceChangeRemainCnt: Int? = null
        var deviceTransferFlag: Int? = null
        var deviceTransferFlagInfo: String? = null
        var deviceTransferFlagInfo_set = false
        var expireTimeInS: Long? = null
        var groupId: String? = null
        var groupId_set = false
        var iconUrl: String? = null
        var iconUrl_set = false
        var id: String? = null
        var id_set = false
        var ipProxyInfo: IpProxyInfo? = null
        var ipProxyInfo_set = false
        var isAccreditDevice: Boolean? = null
        var isAccreditedDevice: Boolean? = null
        var lastOp: String? = null
        var lastOp_set = false
        var mainUserId: String? = null
        var mainUserId_set = false
        var mobileType: String? = null
        var name: String? = null
        var name_set = false
        var opStatus: String? = null
        var opStatus_set = false
        var packageStatus: String? = null
        var payRechargeTypeId: String? = null
        var payRechargeTypeId_set = false
        var port: Int? = null
        var region: String? = null
        var region_set = false
        var snapshotUrl: String? = null
        var snapshotUrl_set = false
        // Rejects input whose next token is not an object start, before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // Matches the next key against options and returns its index, or -1 for a key not in
            // the table.
            when (reader.selectName(options)) {
                0 -> {
                    gatewayUrl = gatewayUrlAdapter.fromJson(reader)
                    gatewayUrl_set = true
                }
                // unexpectedNull builds an exception naming both the property and the JSON key, so
                // messages point at the wire name as well.
                1 -> root = rootAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("root", "root",
                    reader)
                2 -> {
                    // The _set flag records that the key appeared even when its value was null.
                    adbProxy = gatewayUrlAdapter.fromJson(reader)
                    adbProxy_set = true
                }
                3 -> {
                    agent = gatewayUrlAdapter.fromJson(reader)
                    agent_set = true
                }
                // The error names property canAuthorize and key can_accredit, which differ here.
                4 -> canAuthorize = rootAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("canAuthorize", "can_accredit", reader)
                5 -> {
                    color = gatewayUrlAdapter.fromJson(reader)
                    color_set = true
                }
                6 -> {
                    container = gatewayUrlAdapter.fromJson(reader)
                    container_set = true
                }
                7 -> containerStatus = containerStatusAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("containerStatus", "container_status", reader)
                8 -> deviceChangeRemainCnt = deviceChangeRemainCntAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("deviceChangeRemainCnt", "device_replace_remain_cnt", reader)
                // deviceTransferFlag and port share the Int adapter of deviceChangeRemainCnt.
                9 -> deviceTransferFlag = deviceChangeRemainCntAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("deviceTransferFlag", "device_transfer_flag", reader)
                10 -> {
                    deviceTransferFlagInfo = gatewayUrlAdapter.fromJson(reader)
                    deviceTransferFlagInfo_set = true
                }
                11 -> expireTimeInS = expireTimeInSAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                    "expireTimeInS", "expire_time", reader)
                12 -> {
                    groupId = gatewayUrlAdapter.fromJson(reader)
                    groupId_set = true
                }
                13 -> {
                    iconUrl = gatewayUrlAdapter.fromJson(reader)
                    iconUrl_set = true
                }
                14 -> {
                    id = gatewayUrlAdapter.fromJson(reader)
                    id_set = true
                }
                15 -> {
                    // A JSON null for ip_agent is accepted and, because ipProxyInfo_set becomes
                    // true, later overwrites the result's default ipProxyInfo with null.
                    ipProxyInfo = ipProxyInfoAdapter.fromJson(reader)
                    ipProxyInfo_set = true
                }
                16 -> isAccreditDevice = rootAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("isAccreditDevice", "is_accredit_device", reader)
                17 -> isAccreditedDevice = rootAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("isAccreditedDevice", "is_accredited_device", reader)
                18 -> {
                    lastOp = gatewayUrlAdapter.fromJson(reader)
                    lastOp_set = true
                }
                19 -> {
                    mainUserId = gatewayUrlAdapter.fromJson(reader)
                    mainUserId_set = true
                }
                20 -> mobileType = containerStatusAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("mobileType", "mobile_type", reader)
                21 -> {
                    name = gatewayUrlAdapter.fromJson(reader)
                    name_set = true
                }
                22 -> {
                    opStatus = gatewayUrlAdapter.fromJson(reader)
                    opStatus_set = true
                }
                23 -> packageStatus = containerStatusAdapter.fromJson(reader) ?: throw
                    MoshiUtil.unexpectedNull("packageStatus", "package_status", reader)
                24 -> {
                    payRechargeTypeId = gatewayUrlAdapter.fromJson(reader)
                    payRechargeTypeId_set = true
                }
                // Port is a required Int: a JSON null throws, while a missing key keeps the
                // default.
                25 -> port = deviceChangeRemainCntAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                    "port", "port", reader)
                26 -> {
                    region = gatewayUrlAdapter.fromJson(reader)
                    region_set = true
                }
                27 -> {
                    snapshotUrl = gatewayUrlAdapter.fromJson(reader)
                    snapshotUrl_set = true
                }
                -1 -> {
                    // selectName leaves an unknown name unconsumed, so the name and then its value
                    // must both be skipped to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader past this object for any enclosing
        // adapter.
        reader.endObject()
        // Built with the no-argument constructor so every property starts at its declared default;
        // the steps below only overwrite what the JSON supplied.
        var result = DeviceDetailInfo()
        // Example: {"gateway_url": null} sets result.gatewayUrl to null, while {} leaves whatever
        // default DeviceDetailInfo declares.
        if (gatewayUrl_set) {
            result.gatewayUrl = gatewayUrl
        }
        // Elvis keeps the default when root was absent: {"root": true} sets true, {} keeps the
        // default.
        result.root = root ?: result.root
        if (adbProxy_set) {
            result.adbProxy = adbProxy
        }
        if (agent_set) {
            result.agent = agent
        }
        result.canAuthorize = canAuthorize ?: result.canAuthorize
        if (color_set) {
            result.color = color
        }
        if (container_set) {
            result.container = container
        }
        result.containerStatus = containerStatus ?: result.containerStatus
        result.deviceChangeRemainCnt = deviceChangeRemainCnt ?: result.deviceChangeRemainCnt
        result.deviceTransferFlag = deviceTransferFlag ?: result.deviceTransferFlag
        if (deviceTransferFlagInfo_set) {
            result.deviceTransferFlagInfo = deviceTransferFlagInfo
        }
        result.expireTimeInS = expireTimeInS ?: result.expireTimeInS
        if (groupId_set) {
            result.groupId = groupId
        }
        if (iconUrl_set) {
            result.iconUrl = iconUrl
        }
        if (id_set) {
            result.id = id
        }
        if (ipProxyInfo_set) {
            result.ipProxyInfo = ipProxyInfo
        }
        result.isAccreditDevice = isAccreditDevice ?: result.isAccreditDevice
        result.isAccreditedDevice = isAccreditedDevice ?: result.isAccreditedDevice
        if (lastOp_set) {
            result.lastOp = lastOp
        }
        if (mainUserId_set) {
            result.mainUserId = mainUserId
        }
        result.mobileType = mobileType ?: result.mobileType
        if (name_set) {
            result.name = name
        }
        if (opStatus_set) {
            result.opStatus = opStatus
        }
        result.packageStatus = packageStatus ?: result.packageStatus
        if (payRechargeTypeId_set) {
            result.payRechargeTypeId = payRechargeTypeId
        }
        result.port = port ?: result.port
        if (region_set) {
            result.region = region
        }
        if (snapshotUrl_set) {
            result.snapshotUrl = snapshotUrl
        }
        return result
    }

    /**
     * Writes all 28 keys in options order using the same per-type adapters as fromJson, so the
     * output reads back into the same properties.
     */
    override fun toJson(writer: JsonWriter, value: DeviceDetailInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gateway_url")
        // Nullable strings go straight to the nullable adapter; what a null becomes in the output
        // is up to that adapter and the writer's settings.
        gatewayUrlAdapter.toJson(writer, value.gatewayUrl)
        writer.name("root")
        rootAdapter.toJson(writer, value.root)
        writer.name("adb_proxy")
        gatewayUrlAdapter.toJson(writer, value.adbProxy)
        writer.name("agent")
        gatewayUrlAdapter.toJson(writer, value.agent)
        writer.name("can_accredit")
        rootAdapter.toJson(writer, value.canAuthorize)
        writer.name("color")
        gatewayUrlAdapter.toJson(writer, value.color)
        writer.name("container")
        gatewayUrlAdapter.toJson(writer, value.container)
        writer.name("container_status")
        containerStatusAdapter.toJson(writer, value.containerStatus)
        writer.name("device_replace_remain_cnt")
        deviceChangeRemainCntAdapter.toJson(writer, value.deviceChangeRemainCnt)
        writer.name("device_transfer_flag")
        deviceChangeRemainCntAdapter.toJson(writer, value.deviceTransferFlag)
        writer.name("device_transfer_flag_cn")
        gatewayUrlAdapter.toJson(writer, value.deviceTransferFlagInfo)
        writer.name("expire_time")
        expireTimeInSAdapter.toJson(writer, value.expireTimeInS)
        writer.name("group_id")
        gatewayUrlAdapter.toJson(writer, value.groupId)
        writer.name("recharge_type_icon")
        gatewayUrlAdapter.toJson(writer, value.iconUrl)
        writer.name("id")
        gatewayUrlAdapter.toJson(writer, value.id)
        writer.name("ip_agent")
        // Delegates to the nested adapter, which writes the whole IpProxyInfo under ip_agent.
        ipProxyInfoAdapter.toJson(writer, value.ipProxyInfo)
        writer.name("is_accredit_device")
        rootAdapter.toJson(writer, value.isAccreditDevice)
        writer.name("is_accredited_device")
        rootAdapter.toJson(writer, value.isAccreditedDevice)
        writer.name("last_op")
        gatewayUrlAdapter.toJson(writer, value.lastOp)
        writer.name("user_id")
        gatewayUrlAdapter.toJson(writer, value.mainUserId)
        writer.name("mobile_type")
        containerStatusAdapter.toJson(writer, value.mobileType)
        writer.name("name")
        gatewayUrlAdapter.toJson(writer, value.name)
        writer.name("op_code")
        gatewayUrlAdapter.toJson(writer, value.opStatus)
        writer.name("package_status")
        containerStatusAdapter.toJson(writer, value.packageStatus)
        writer.name("pay_recharge_type_id")
        gatewayUrlAdapter.toJson(writer, value.payRechargeTypeId)
        writer.name("port")
        deviceChangeRemainCntAdapter.toJson(writer, value.port)
        writer.name("region")
        gatewayUrlAdapter.toJson(writer, value.region)
        writer.name("snapshot_url")
        gatewayUrlAdapter.toJson(writer, value.snapshotUrl)
        writer.endObject()
    }

    /**
     * Returns "GeneratedJsonAdapter(DeviceDetailInfo)"; the builder capacity 38 is exactly its
     * length, 21 + 16 + 1 characters.
     */
    override fun toString(): String {
        var sb = StringBuilder(38)
        sb.append("GeneratedJsonAdapter(")
        sb.append("DeviceDetailInfo")
        sb.append(')')
        return sb.toString()
    }
}
