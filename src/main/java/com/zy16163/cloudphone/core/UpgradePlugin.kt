/*
 * Bridges the upgrade check to UpgradeMgr: a result first opens the upgrade screen when an upgrade
 * exists, then goes on to the caller's callback, if there is one.
 */
package com.zy16163.cloudphone.core

import androidx.appcompat.app.AppCompatActivity
import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo
import com.zy16163.cloudphone.plugin.upgrade.UpgradeMgr
import com.zy16163.cloudphone.plugin.upgrade.ui.UpgradeActivity

/**
 * 插件 "upgrade"：检查新版本，有新版本时打开升级页。
 */
class UpgradePlugin : BasePlugin(), UpgradeChecker {
    /** force 为 false 时，用户选择跳过的版本不再提示。 */
    override fun checkUpgrade(activity: AppCompatActivity, force: Boolean, callback: UpgradeChecker.UpgradeCallback?) {
        UpgradeMgr.impl.check(activity, null, !force, object : UpgradeChecker.UpgradeCallback {
            override fun onUpgradeInfo(upgradeInfo: UpgradeInfo) {
                // The screen opens before the caller hears of the result, and the caller is told
                // even when there is no upgrade.
                if (upgradeInfo.hasUpgrade) UpgradeActivity.start(upgradeInfo)
                callback?.onUpgradeInfo(upgradeInfo)
            }
        })
    }

    override fun release() {
        super<BasePlugin>.release()
    }
}
