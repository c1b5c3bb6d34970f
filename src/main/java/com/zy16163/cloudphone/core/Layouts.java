/*
 * Holds layout resource ids for the APK info dialog, the detail, device list and grid preview
 * panels, and the list page.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the apk info dialog and preview panels.
 */
public final class Layouts {
    public static final int apkInfoDialog = R.layout.apk_info_dialog;
    public static final int detailPanel = R.layout.detail_panel;
    public static final int deviceListPanel = R.layout.device_list_panel;
    public static final int gridPreview = R.layout.grid_preview;
    public static final int listPage = R.layout.list_page;
}
