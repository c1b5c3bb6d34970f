/*
 * Title and message ids come in pairs, one for the camera and one for photos, so a dialog takes
 * both texts from the same pair.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Texts of the permission explanation dialogs.
 */
public final class PermissionRes {
    public static final int cameraTitle = R.string.permission_camera_title;
    public static final int cameraMessage = R.string.permission_camera_message;
    public static final int photoTitle = R.string.permission_photo_title;
    public static final int photoMessage = R.string.permission_photo_message;
}
