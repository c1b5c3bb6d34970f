/*
 * Exposes the resource ids of the foreground notification's title and text.
 */
package com.zy16163.cloudphone.aa;

import com.zy16163.cloudphone.R;

/**
 * Texts of the foreground notification.
 */
public final class AppStrings {
    public static final int foreground_notification_title = R.string.foreground_notification_title;
    public static final int foreground_notification_text = R.string.foreground_notification_text;
}
