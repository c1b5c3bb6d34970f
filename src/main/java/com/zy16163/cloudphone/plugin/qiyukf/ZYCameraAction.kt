/*
 * Puts a CAMERA permission check in front of the camera action. When the permission is granted, it
 * records "camera" and runs the base click directly. Otherwise a confirm dialog with the camera
 * texts must be accepted first.
 */
package com.zy16163.cloudphone.plugin.qiyukf

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.qiyukf.unicorn.api.customization.action.CameraAction
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.PermissionRes
import com.zy16163.cloudphone.core.ServiceLocator

class ZYCameraAction(iconResId: Int, titleId: String) : CameraAction(iconResId, titleId) {
    override fun onClick() {
        val activity = getActivity()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ServiceLocator.get(Analytics3::class.java).trackAction("camera")
            super.onClick()
        } else {
            // Confirming records the same action and reaches the base class through a labelled
            // super, which the lambda needs. The empty second lambda leaves cancelling without any
            // effect.
            DialogHelper.showConfirmRes(activity,
                    PermissionRes.cameraTitle,
                    PermissionRes.cameraMessage,
                    {
                        ServiceLocator.get(Analytics3::class.java).trackAction("camera")
                        super@ZYCameraAction.onClick()
                    },
                    {}).show()
        }
    }
}
