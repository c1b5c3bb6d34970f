/*
 * Static, Java-callable wrappers over Android APIs; getNotificationUri turns a null cursor
 * notification URI into Uri.EMPTY.
 */
package com.zy16163.cloudphone.core

import android.app.ActivityManager
import android.database.Cursor
import android.net.Uri

object DeviceUtil {
    @JvmStatic
    fun getNotificationUri(cursor: Cursor) :Uri{
        return cursor.notificationUri ?: Uri.EMPTY
    }

    @JvmStatic
    fun isLowRamDevice(activityManager:ActivityManager):Boolean {
        return activityManager.isLowRamDevice
    }
}
