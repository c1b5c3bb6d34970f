/*
 * Exposes the small notification icon's resource id.
 */
package com.zy16163.cloudphone.aa;

import com.zy16163.cloudphone.R;

/**
 * Icon of the foreground notification.
 */
public final class AppDrawables {
    public static final int foreground_notification_icon = R.drawable.ic_notification_small;
}
