/*
 * Static wrappers over Cursor's notification-URI accessors; getNotificationUris throws
 * NullPointerException when the cursor reports no URI list instead of returning null.
 */
package com.zy16163.cloudphone.core

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

object CursorNotifications {
    @JvmStatic
    fun getNotificationUris(cursor: Cursor): List<Uri> {
        return cursor.notificationUris!!
    }

    @JvmStatic
    fun setNotificationUris(cursor: Cursor, cr: ContentResolver, uris: List<Uri>) {
        cursor.setNotificationUris(cr, uris)
    }
}
