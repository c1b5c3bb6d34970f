/*
 * Maps the server's container status strings to enum entries, each with a display name and an
 * optional message for when the phone can't be used. The companion answers questions about a raw
 * status string. Every check goes through findByValue, so a null or unknown string always counts
 * as abnormal. The many accessor functions and properties only return raw strings, several under
 * different names, for Java callers.
 */
package com.zy16163.cloudphone.core

/**
 * 云手机容器状态（服务端 container_status 的取值），带状态名与不可操作时的提示。
 */
enum class ContainerStatus(val value: String, val statusName: String, val message: String?) {
    /**
     * RUNNING and ERROR carry no message. errorMessageOf turns RUNNING's null into an empty
     * string, while ERROR's result stays null.
     */
    RUNNING("running", "运行", null),
    CREATING("creating", "创建", "云手机正在创建"),
    INITIALIZING("initializing", "初始化", "云手机正在初始化"),
    REBOOTING("rebooting", "重启", "云手机正在重启"),
    RESTORING("restoring", "恢复出厂", "云手机正在恢复出厂"),
    REPAIRING("repairing", "修复", "云手机正在自动修复"),
    RECOVERING("recovering", "恢复", "云手机正在恢复"),
    ENTERING_IDLE("entering_idle", "进入闲置", "云手机正在进入闲置状态"),
    IDLE("idle", "闲置", "云手机已闲置"),
    BUSY("busy", "处理", "云手机正在处理其他操作"),
    STOPPED("stopped", "停止", "云手机已停止"),
    EXPIRED("expired", "过期", "云手机已到期"),
    /**
     * isStuck counts ERROR and any unknown string as stuck, and also rebooting, restoring,
     * repairing and recovering. For example, "idle" is neither abnormal nor stuck.
     */
    ERROR("error", "异常", null);

    companion object {
        /**
         * These return the raw server strings, not enum entries. For example, running, getRunning,
         * getRunningStatus, availableStatus and defaultStatus all give "running".
         */
        @JvmStatic fun running() = RUNNING.value
        @JvmStatic fun getRunning() = RUNNING.value
        @JvmStatic fun getRunningStatus() = RUNNING.value
        @JvmStatic fun availableStatus() = RUNNING.value
        @JvmStatic fun defaultStatus() = RUNNING.value
        @JvmStatic fun idle() = IDLE.value
        @JvmStatic fun idleStatus() = IDLE.value
        @JvmStatic fun enteringIdleStatus() = ENTERING_IDLE.value
        @JvmStatic fun busyStatus() = BUSY.value
        @JvmStatic fun stopped() = STOPPED.value
        @JvmStatic fun rebootingStatus() = REBOOTING.value
        @JvmStatic fun restoringStatus() = RESTORING.value
        @JvmStatic fun repairing() = REPAIRING.value
        @JvmStatic fun recovering() = RECOVERING.value
        @JvmStatic fun error() = ERROR.value
        @JvmStatic fun errorStatus() = ERROR.value
        @JvmStatic fun getFailedStatus() = ERROR.value

        /**
         * These properties are set once, when the companion is loaded.
         */
        @JvmStatic val statusCreating = CREATING.value
        @JvmStatic val statusInitializing = INITIALIZING.value
        @JvmStatic val statusRestarting = REBOOTING.value
        @JvmStatic val statusExpired = EXPIRED.value

        /**
         * The lookup scans every entry for an exact, case-sensitive match. For example,
         * "rebooting" finds REBOOTING and gets its message, while "Running", "foo" and null all
         * give null, so errorMessageOf returns null for them.
         */
        @JvmStatic
        fun findByValue(value: String?): ContainerStatus? = values().firstOrNull { it.value == value }

        /** 状态名（如“重启”），未知状态为 null。 */
        @JvmStatic
        fun getStatusName(value: String?): String? = findByValue(value)?.statusName

        /** 当前状态下不能操作时的提示，运行中、异常与未知状态为 null。 */
        @JvmStatic
        fun getStatusMessage(value: String?): String? = findByValue(value)?.message

        /** 已知的非异常状态的提示（运行中为空串），异常与未知状态为 null。 */
        @JvmStatic
        fun errorMessageOf(value: String?): String? = if (isAbnormal(value)) null else getStatusMessage(value).orEmpty()

        /** 异常或服务端新增的未知状态。 */
        @JvmStatic
        fun isAbnormal(value: String?): Boolean = value == ERROR.value || findByValue(value) == null

        /** 操作失败后停在异常或操作中的状态。 */
        @JvmStatic
        fun isStuck(value: String?): Boolean =
            isAbnormal(value) || value == REBOOTING.value || value == RESTORING.value ||
                value == REPAIRING.value || value == RECOVERING.value
    }
}
