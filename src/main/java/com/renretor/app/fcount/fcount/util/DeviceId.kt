/*
 * Provides an install id read from ConfigTable. When none is stored, it generates a random UUID
 * under a lock on DeviceId and saves it, then caches the result lazily for the process.
 */
package com.renretor.app.fcount.fcount.util

import com.renretor.app.fcount.fcount.db.ConfigTable
import java.util.UUID

/**
 * 持久化设备 Identifier
 */
object DeviceId {

    @get:JvmName("loadInstallId")
    private val installId by lazy {
        ConfigTable.getInstallId() ?: synchronized(DeviceId) {
            ConfigTable.getInstallId() ?: UUID.randomUUID().toString().apply {
                ConfigTable.saveInstallId(this)
            }
        }
    }

    /**
     * 应用安装 ID
     */
    fun getInstallId() = installId

}
