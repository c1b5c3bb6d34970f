/*
 * Guards the video album action with READ_EXTERNAL_STORAGE. When the permission is granted, it
 * records "photos" and runs the base click immediately. Without it, the photo confirm dialog
 * appears first, using the same texts and event name as the album action.
 */
package com.zy16163.cloudphone.plugin.qiyukf

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.qiyukf.unicorn.api.customization.action.VideoAlbumAction
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.PermissionRes
import com.zy16163.cloudphone.core.ServiceLocator

class ZYVideoAlbumAction(iconResId: Int, titleId: String) : VideoAlbumAction(iconResId, titleId) {
    override fun onClick() {
        val activity = getActivity()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            ServiceLocator.get(Analytics3::class.java).trackAction("photos")
            super.onClick()
        } else {
            // Accepting the dialog records "photos" and calls the base onClick via the labelled
            // super@ZYVideoAlbumAction form that the lambda requires. The empty reject lambda
            // makes declining a no-op.
            DialogHelper.showConfirmRes(activity,
                    PermissionRes.photoTitle,
                    PermissionRes.photoMessage,
                    {
                        ServiceLocator.get(Analytics3::class.java).trackAction("photos")
                        super@ZYVideoAlbumAction.onClick()
                    },
                    {}).show()
        }
    }
}
