/*
 * Collects resource ids under the names used by the title bar and device screens: two title bar
 * styles, and drawables for everything else. Several names point at the same resource, so changing
 * one drawable file changes every name mapped to it.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Title bar styles and the icons and backgrounds of the device screens.
 */
public final class ActionBarStyle {
    public static final int manageIcon = R.drawable.ic_manage;
    /**
     * Same drawable as historyButtonBg.
     */
    public static final int HISTORY_ICON = R.drawable.ic_history_button;
    public static final int DEFAULT = R.style.TitleBar_Default;
    public static final int plain = R.style.TitleBar_Plain;
    public static final int historyButtonBg = R.drawable.ic_history_button;
    public static final int iconBuy = R.drawable.ic_menu_buy;
    public static final int iconBuyProxy = R.drawable.ic_menu_buy_proxy;
    public static final int iconUpload = R.drawable.ic_menu_upload;
    public static final int iconGroup = R.drawable.ic_menu_group;
    public static final int iconDisplayMode = R.drawable.ic_menu_display_mode;
    public static final int iconRenew = R.drawable.ic_renew;
    public static final int iconReboot = R.drawable.ic_reboot;
    public static final int iconRestore = R.drawable.ic_restore;
    public static final int iconChangeDevice = R.drawable.ic_change;
    public static final int iconControl = R.drawable.ic_menu_control;
    /**
     * Same drawable as groupItemIcon.
     */
    public static final int itemCheck = R.drawable.ic_item_check;
    /**
     * The authorize, change and bgItem pairs all map to the same two cards: bg_white_8_card for
     * the footer row and bg_white_card for middle rows.
     */
    public static final int authorizeItemFooterBg = R.drawable.bg_white_8_card;
    public static final int authorizeItemMiddleBg = R.drawable.bg_white_card;
    /**
     * Primary, secondary and default map to the theme1, theme2 and theme3 borders, the same
     * drawables as bgPrimary, bgSecondary and bgDefault.
     */
    public static final int bgMobileTypePrimary = R.drawable.label_theme1_border;
    public static final int bgMobileTypeSecondary = R.drawable.label_theme2_border;
    public static final int bgMobileTypeDefault = R.drawable.label_theme3_border;
    public static final int changeItemFooterBg = R.drawable.bg_white_8_card;
    public static final int changeItemMiddleBg = R.drawable.bg_white_card;
    public static final int bgItemFooter = R.drawable.bg_white_8_card;
    public static final int bgItemMiddle = R.drawable.bg_white_card;
    public static final int bgPrimary = R.drawable.label_theme1_border;
    public static final int bgSecondary = R.drawable.label_theme2_border;
    public static final int bgDefault = R.drawable.label_theme3_border;
    public static final int groupItemIcon = R.drawable.ic_item_check;
    public static final int contactServiceIcon = R.drawable.ic_contact_service;
    public static final int statusHintIcon = R.drawable.ic_status_hint;
    /**
     * The inactive and normal snapshot backgrounds are separate drawables.
     */
    public static final int snapshotBackgroundInactive = R.drawable.bg_snapshot_inactive;
    public static final int snapshotBackground = R.drawable.bg_snapshot;
}
