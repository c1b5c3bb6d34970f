/*
 * Declares a service that checks for an app upgrade from an activity and may report the found
 * UpgradeInfo through a callback.
 */
package com.zy16163.cloudphone.core

import androidx.appcompat.app.AppCompatActivity
import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo

interface UpgradeChecker : BaseService {

    /**
     * The callback defaults to null, so callers may omit it.
     */
    fun checkUpgrade(
        activity: AppCompatActivity,
        force: Boolean,
        callback: UpgradeCallback? = null
    )

    interface UpgradeCallback {
        fun onUpgradeInfo(upgradeInfo: UpgradeInfo)
    }

}
