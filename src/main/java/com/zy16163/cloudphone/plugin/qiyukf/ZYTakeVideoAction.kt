/*
 * Guards the video-capture action with a CAMERA permission check. When the permission is granted,
 * it records "camera" and calls the base click right away. Without it, the camera confirm dialog
 * appears first, using the same texts as the camera action.
 */
package com.zy16163.cloudphone.plugin.qiyukf

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.qiyukf.unicorn.api.customization.action.TakeVideoAction
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.PermissionRes
import com.zy16163.cloudphone.core.ServiceLocator

class ZYTakeVideoAction(iconResId: Int, titleId: String) : TakeVideoAction(iconResId, titleId) {
    override fun onClick() {
        val activity = getActivity()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ServiceLocator.get(Analytics3::class.java).trackAction("camera")
            super.onClick()
        } else {
            DialogHelper.showConfirmRes(activity,
                    PermissionRes.cameraTitle,
                    PermissionRes.cameraMessage,
                    {
                        ServiceLocator.get(Analytics3::class.java).trackAction("camera")
                        super@ZYTakeVideoAction.onClick()
                    },
                    {}).show()
        }
    }
}
