/*
 * Shows a dialog listing build details (version name and code, channel, revision, build tag and
 * two fixed flags) appended to a text view from the dialog layout. An outside touch does not close
 * it; only the confirm button dismisses it.
 */
package com.zy16163.cloudphone.plugin.mine.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.zy16163.cloudphone.core.AppInfo
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.Ids
import com.zy16163.cloudphone.core.Layouts
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.utils.ApkChannelUtil

class ApkInfoDialog(activity: Activity) : CustomDialog(activity) {

    init {
        setContentLayoutId(Layouts.apkInfoDialog)
        // This is set in init, before onCreate runs.
        setCancelOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentText = findViewById<TextView>(Ids.apkInfoText)

        // Each entry begins with a newline, so it goes on its own line after any text the layout
        // already holds.
        contentText.append("\n[VersionName]：${AppInfo.buildInfo.versionName}")
        contentText.append("\n[VersionCode]：${AppInfo.buildInfo.versionCode}")
        contentText.append("\n[Channel]：${ApkChannelUtil.getCurrentChannel()}")
        contentText.append("\n[Revision]：${AppInfo.buildInfo.revision}")
        // Both flags are written as the literal false, not read from the build.
        contentText.append("\n[DEBUG]：false")
        contentText.append("\n[IS_DEV]：false")
        contentText.append("\n[BUILD_TAG]：${AppInfo.buildInfo.buildTag}")

        val btnConfirm = findViewById<Button>(Ids.confirmButton)
        btnConfirm.setOnClickFastListener {
            dismiss()
        }
    }
}
