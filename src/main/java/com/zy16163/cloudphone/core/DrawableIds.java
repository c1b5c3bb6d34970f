/*
 * Gathers drawable resource ids as int constants so callers reference them through one class; four
 * come from literal values in a static block, the rest copy R.drawable fields.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

public final class DrawableIds {

    public static final int iconSmall;

    public static final int iconMedium;

    public static final int iconLarge;

    public static final int iconHuge;

    static {
        iconSmall = 2131165695;
        iconMedium = 2131165697;
        iconLarge = 2131165699;
        iconHuge = 2131165701;
    }

    public static final int keyboardBackground = R.drawable.bg_keyboard;
    public static final int ARROW_DOWN = R.drawable.ic_arrow_down;
    public static final int ARROW_UP = R.drawable.ic_arrow_up;
    /**
     * The field name and the resource name differ: DEVICE_ITEM_ICON resolves to the
     * ic_device_disabled drawable.
     */
    public static final int DEVICE_ITEM_ICON = R.drawable.ic_device_disabled;
    public static final int smallIcon = R.drawable.ic_notification_small;
    public static final int largeIcon = R.drawable.ic_notification_large;
    public static final int errorProgressDrawable = R.drawable.upgrade_progress_error;
    public static final int progressDrawable = R.drawable.upgrade_progress;
    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_renew = R.drawable.ic_renew;
    public static final int ic_reboot = R.drawable.ic_reboot;
    public static final int ic_restore = R.drawable.ic_restore;
    public static final int ic_resetting = R.drawable.ic_resetting;
    public static final int ic_change = R.drawable.ic_change;
    public static final int ic_proxy = R.drawable.ic_proxy;
    public static final int ic_root_open = R.drawable.ic_root_open;
    public static final int ic_root_close = R.drawable.ic_root_close;
    /**
     * preview_bg_default and preview_bg_loaded map to the nothing and something video thumbnail
     * backgrounds, and ic_media_file reuses the nothing video thumbnail.
     */
    public static final int preview_bg_default = R.drawable.cp_file_manager_video_thumbnail_nothing_bg;
    public static final int ic_media_file = R.drawable.cp_file_manager_video_thumbnail_nothing;
    public static final int preview_bg_loaded = R.drawable.cp_file_manager_video_thumbnail_something_bg;
    public static final int ic_apk_file = R.drawable.cp_file_manager_apk_thumbnail;
    public static final int ic_other_file = R.drawable.cp_file_manager_file_thumbnail;
}
