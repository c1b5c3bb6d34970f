/*
 * Holds layout resource ids for the gaming screens, their number, text and keyboard pads, the
 * upgrade screen, banners and panels. Callers name these layouts through this class.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the gaming views, upgrade screen and panels.
 */
public final class LayoutIds {
    public static final int pc_gaming_layout = R.layout.pc_gaming_layout;
    public static final int GAMING_LAYOUT = R.layout.gaming_layout;
    public static final int virtualNumberPad = R.layout.virtual_number_pad;
    public static final int virtualTextPad = R.layout.virtual_text_pad;
    public static final int keyboardLayout = R.layout.keyboard_layout;
    public static final int mobileLocalKeyboard = R.layout.mobile_local_keyboard;
    public static final int upgradeActivity = R.layout.upgrade_activity;
    public static final int bannerItem = R.layout.banner_item;
    public static final int groupPanel = R.layout.group_panel;
    public static final int marqueeItem = R.layout.marquee_item;
    public static final int pageLayout = R.layout.page_layout;
}
