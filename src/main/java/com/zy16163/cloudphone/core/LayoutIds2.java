/*
 * Holds layout resource ids for shared widgets: pager dots, tab view, toast and the base and
 * loading dialogs.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the common views and dialogs.
 */
public final class LayoutIds2 {
    public static final int pager_point_item = R.layout.pager_point_item;
    public static final int multiTabView = R.layout.multi_tab_view;
    public static final int toastLayout = R.layout.toast_layout;
    public static final int baseDialog = R.layout.base_dialog;
    public static final int loadingDialog = R.layout.loading_dialog;
}
