/*
 * Puts a storage-permission check in front of the album action. When READ_EXTERNAL_STORAGE is
 * granted, it records a "photos" action and runs the base click at once. Otherwise a confirm
 * dialog with the photo texts appears first.
 */
package com.zy16163.cloudphone.plugin.qiyukf

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.qiyukf.unicorn.api.customization.action.AlbumAction
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.PermissionRes
import com.zy16163.cloudphone.core.ServiceLocator

class ZYAlbumAction(iconResId: Int, titleId: String) : AlbumAction(iconResId, titleId) {
    override fun onClick() {
        val activity = getActivity()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            ServiceLocator.get(Analytics3::class.java).trackAction("photos")
            super.onClick()
        } else {
            // Only the confirm lambda goes on. It calls the base click through
            // super@ZYAlbumAction, since the lambda cannot use a plain super. The cancel lambda is
            // empty, so dismissing does nothing.
            DialogHelper.showConfirmRes(activity,
                    PermissionRes.photoTitle,
                    PermissionRes.photoMessage,
                    {
                        ServiceLocator.get(Analytics3::class.java).trackAction("photos")
                        super@ZYAlbumAction.onClick()
                    },
                    {}).show()
        }
    }
}
