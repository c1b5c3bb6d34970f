/*
 * Holds one device as Moshi reads and writes it through a generated adapter, with each JSON key
 * mapped by @Json, and derives status answers from those fields. The lease checks convert the
 * server expiry from seconds to milliseconds, shift it by a clock offset from DeviceCallback and
 * compare it with System.currentTimeMillis. The operation helpers build failure text from op_code
 * and last_op. Properties marked ignore are not read from or written to JSON.
 */
package com.zy16163.cloudphone.api.device.data

import com.zy16163.cloudphone.core.ContainerStatus
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DeviceCallback
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zy16163.cloudphone.core.MobileTypeConstants
import com.zy16163.cloudphone.core.PackageStatus
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SingleListLayoutIds
import com.zy16163.cloudphone.core.TimeFormatter
import com.zy16163.cloudphone.core.getStringFormatted
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class DeviceInfo : Serializable {

  /**
   * device status
   */
  @Json(name = "package_status")
  var packageStatus: String = PackageStatus.getDefault()

  @Json(name = "container_status")
  var containerStatus: String = ContainerStatus.getRunning()

  @Json(name = "expire_time")
  var expireTimeInS: Long = 0L

  @Json(ignore = true)
  val expireTime: Long
    get() {
      // The server sends seconds, so 60 becomes 60000 ms.
      return expireTimeInS * 1000
    }

  fun checkDeviceIsValid(): Boolean {
    val status = containerStatus ?: ContainerStatus.getRunning()
    // A device is valid only while its aligned lease time is positive and its container status
    // equals the running value.
    if (alignLeftTime <= 0) {
      return false
    }
    return status == ContainerStatus.getRunning()
  }

  /**
   * 租期相关
   */
  val alignExpireTime: Long
    get() {
      // The offset from syncClockOffset is added to the expiry, and alignLeftTime then compares
      // the sum with the local clock.
      val timeOffset = ServiceLocator.get(DeviceCallback::class.java).syncClockOffset(false)
      return timeOffset + expireTime
    }

  val alignLeftTime: Long
    get() {
      // This turns negative once the aligned expiry has passed, and callers treat zero or less as
      // expired.
      return alignExpireTime - System.currentTimeMillis()
    }

  /**
   * device basic info
   */
  @Json(name = "id")
  var id: String? = null

  @Json(name = "adb_proxy")
  var adbProxy: String? = null

  @Json(name = "name")
  var name: String? = null

  @Json(name = "mobile_type")
  var mobileType: String = MobileTypeConstants.getDefault()

  @Json(ignore = true)
  var mobileTypeName: String? = null

  @Json(name = "region")
  var region: String? = null

  @Json(name = "agent")
  var agent: String? = null

  @Json(name = "port")
  var port: Int = -1

  @Json(name = "container")
  var container: String? = null

  @Json(name = "group_id")
  var groupId: String? = null


  /**
   * info for ui
   */
  @Json(name = "color")
  var color: String? = null

  @Json(name = "recharge_type_icon")
  var iconUrl: String? = null


  /**
   * snapshot info
   */
  @Json(name = "snapshot_url")
  var snapshotUrl: String? = null

  fun getSnapshotUrl(token: String, width: Int, height: Int): String {
    // Appends the snapshot path and query to snapshotUrl and identifies the device by container.
    return "$snapshotUrl/app/v1/snapshot?token=$token&mobile=$container&width=${height}&height=${width}"
  }


  /**
   * user related info
   */
  @Json(name = "user_id")
  var mainUserId: String? = null

  @Json(name = "is_accredited_device")
  var isAccreditedDevice = false

  @Json(name = "is_accredit_device")
  var isAccreditDevice = false

  @Json(name = "can_accredit")
  var canAuthorize = false


  /**
   * op
   **/
  @Json(name = "op_code")
  var opStatus: String? = null

  @Json(name = "last_op")
  var lastOp: String? = null

  @Json(name = "device_transfer_flag")
  var deviceTransferFlag: Int = 1

  @Json(name = "device_transfer_flag_cn")
  var deviceTransferFlagInfo: String? = null

  @Json(name = "pay_recharge_type_id")
  var payRechargeTypeId: String? = null

  @Json(name = "device_replace_remain_cnt")
  var deviceChangeRemainCnt = 0


  fun isEnableChange(): Boolean {
    val lowBound =
      ServiceLocator.get(RemoteConfig::class.java)
        .getInt(RemoteConfig.GROUP_DEVICE_CHANGE, "limit_time_minimum", 0) * DateUtils.oneHourMillis
    if (alignLeftTime < lowBound) {
      return false
    }
    // A change is allowed only when the lease clears that floor and at least one replacement
    // remains.
    return deviceChangeRemainCnt > 0
  }

  fun isEnableTransfer(): Boolean {
    // a flag of 0 means the device may be transferred
    return deviceTransferFlag == 0
  }

  @Json(name = "ip_agent")
  var ipProxyInfo: IpProxyInfo? = null

  fun hasValidIpAgentService(): Boolean {
    // This returns false when ipProxyInfo is null; otherwise the answer depends on alignLeftTime
    // being positive.
    return ipProxyInfo?.run {
      if (alignLeftTime <= 0) {
        return@run false
      }
      return@run true
    } ?: false
  }

  fun getIpProxyRemainTimeText(): String {
    return if (hasValidIpAgentService()) {
      ipProxyInfo!!.run {
        // The !! relies on hasValidIpAgentService having just confirmed that ipProxyInfo is
        // non-null.
        TimeFormatter.format(alignLeftTime)
      }
    } else {
      "未开通IP代理"
    }
  }

  fun getOperationFailDesc(): String? {
    // Returns null when no failure is recorded. Otherwise lastOp is mapped to a failure text,
    // where both migrate variants share one text and an unknown op gives null.
    return when (isOperationFailed()) {
      false -> {
        null
      }

      else -> {
        when (lastOp) {
          "manual_migrate", "auto_migrate" -> {
            "自动修复失败"
          }

          "restore" -> {
            "恢复出厂失败"
          }

          "reboot" -> {
            "重启失败"
          }

          "device_transfer" -> {
            "转移失败"
          }

          "device_replace" -> {
            "更换失败"
          }

          else -> {
            // 未知操作
            null
          }
        }
      }
    }
  }

  fun isOperationFailed(): Boolean {
    // Any non-blank op_code other than "succeed" counts as a failure, while null, empty or
    // whitespace codes count as no failure.
    return !(opStatus.isNullOrBlank() || opStatus == "succeed")
  }

  fun getOpFailDetailInfo(): String? {
    val f = run {
      if (!isOperationFailed()) {
        return@run null
      }
      // These operation names carry no failure wording because they are inserted into a format
      // string below.
      when (lastOp) {
        "manual_migrate", "auto_migrate" -> {
          "自动修复"
        }

        "restore" -> {
          "恢复出厂"
        }

        "reboot" -> {
          "重启"
        }

        "device_transfer" -> {
          "转移"
        }

        "device_replace" -> {
          "更换"
        }

        else -> {
          null
        }
      }
    } ?: return null

    // The operation name is passed as the format argument to getStringFormatted on
    // SingleListLayoutIds.layoutId.
    return SingleListLayoutIds.layoutId.getStringFormatted(f)
  }


  fun isStuckDevice(): Boolean {
    // A device is stuck only when all three hold: a stuck container status, a failed operation and
    // a non-null lastOp.
    return ContainerStatus.isStuck(containerStatus) && isOperationFailed() && lastOp != null
  }

  @Json(ignore = true)
  var hasShowOpFail = false

  fun getCustomServiceDesc(extraMsg: String? = null): String {
    // Builds two lines with the device ID and name, where a null id or name is printed as "null".
    // extraMsg is added as a third line only when it is not blank.
    return StringBuilder("设备ID: $id\n设备名称: $name").also {
      if (!extraMsg.isNullOrBlank()) {
        it.append("\n$extraMsg")
      }
    }.toString()
  }

}
