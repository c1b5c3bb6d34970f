/*
 * Collects layout resource ids as static final fields, so item, dialog and panel layouts are named
 * through one class. Several fields share one resource.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of items, dialogs and panels.
 */
public final class ItemLayoutIds {
    public static final int CHANGE_IP_DIALOG = R.layout.change_ip_dialog;
    public static final int item_cloud_phone_tab = R.layout.item_cloud_phone_tab;
    public static final int emptyPurchase = R.layout.empty_purchase;
    public static final int empty = R.layout.empty;
    public static final int menuGridItem = R.layout.menu_grid_item;
    public static final int deviceMenuLayoutId = R.layout.device_menu_layout_id;
    public static final int deviceUngroupedItem = R.layout.ungrouped_device_item;
    public static final int deviceTransferItem = R.layout.transfer_device_item;
    /**
     * layoutSelect names the install_device_item layout.
     */
    public static final int layoutSelect = R.layout.install_device_item;
    public static final int layoutProxy = R.layout.proxy_device_item;
    public static final int inputDialog = R.layout.input_dialog;
    public static final int pageItem = R.layout.page_item;
    /**
     * group_item and roundedCard both name rounded_card, so editing that layout changes every
     * screen that uses either name.
     */
    public static final int group_item = R.layout.rounded_card;
    public static final int titleImages = R.layout.title_images;
    public static final int panel = R.layout.panel;
    public static final int dialog = R.layout.dialog;
    public static final int popupGrid = R.layout.popup_grid;
    public static final int snapshotPanel = R.layout.snapshot_panel;
    public static final int listLoader = R.layout.list_loader;
    /**
     * listPage is the same list_page resource as LayoutIds3.LIST_PAGE and Layouts.listPage.
     */
    public static final int listPage = R.layout.list_page;
    public static final int singleList = R.layout.single_list;
    public static final int roundedCard = R.layout.rounded_card;
}
