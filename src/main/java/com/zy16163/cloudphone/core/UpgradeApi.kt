package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 版本升级接口
 */
interface UpgradeApi {

    /**
     * 当前版本是否有新版本可升级（has_upgrade），以及新版本的下载信息
     */
    @GET("/api/v2/app_upgrades")
    suspend fun checkUpgrade(
        @Query("version_code") versionCode: Int,
        @Query("package_name") packageName: String,
        @Query("channel") channel: String?
    ): ApiResult<UpgradeInfo>
}
