/*
 * Each constant copies the R.id value of the same name, so code can name these views without R.
 * Renaming an id in a layout means changing its line here too.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the apk info dialog and the preview panels.
 */
public final class Ids {
    /**
     * apkInfoText and confirmButton are the apk info dialog's views.
     */
    public static final int apkInfoText = R.id.apkInfoText;
    public static final int gridPreviewTopLine = R.id.gridPreviewTopLine;
    public static final int confirmButton = R.id.confirmButton;
    /**
     * The detail panel's ids run from its title text down to its footer text.
     */
    public static final int detailPanelTitleText = R.id.detailPanelTitleText;
    public static final int detailPanelSubtitleText = R.id.detailPanelSubtitleText;
    public static final int detailPanelValueText = R.id.detailPanelValueText;
    public static final int detailPanelUnitText = R.id.detailPanelUnitText;
    public static final int detailPanelActionButton = R.id.detailPanelActionButton;
    public static final int detailPanelContentLayout = R.id.detailPanelContentLayout;
    public static final int detailPanelStatusText = R.id.detailPanelStatusText;
    public static final int detailPanelDivider = R.id.detailPanelDivider;
    public static final int detailPanelFooterText = R.id.detailPanelFooterText;
    /**
     * The device panel's ids: action button, content, title, list and group containers, divider
     * and footer.
     */
    public static final int devicePanelActionButton = R.id.devicePanelActionButton;
    public static final int devicePanelContentLayout = R.id.devicePanelContentLayout;
    public static final int devicePanelTitleText = R.id.devicePanelTitleText;
    public static final int devicePanelListContainer = R.id.devicePanelListContainer;
    public static final int devicePanelHintText = R.id.devicePanelHintText;
    public static final int devicePanelGroupContainer = R.id.devicePanelGroupContainer;
    public static final int devicePanelGroupList = R.id.devicePanelGroupList;
    public static final int devicePanelDivider = R.id.devicePanelDivider;
    public static final int devicePanelFooterLayout = R.id.devicePanelFooterLayout;
    public static final int devicePanelSwitchImage = R.id.devicePanelSwitchImage;
    public static final int devicePanelBottomLayout = R.id.devicePanelBottomLayout;
    /**
     * Grid preview ids: the list, its refresh layout and the empty view; gridPreviewTopLine
     * appears above, among the dialog ids.
     */
    public static final int gridPreviewRecyclerView = R.id.gridPreviewRecyclerView;
    public static final int gridPreviewRefreshLayout = R.id.gridPreviewRefreshLayout;
    public static final int gridPreviewEmptyView = R.id.gridPreviewEmptyView;
    /**
     * List page ids: an action button, the list, a loader layout and a refresh layout.
     */
    public static final int listPageActionButton = R.id.listPageActionButton;
    public static final int listPageRecyclerView = R.id.listPageRecyclerView;
    public static final int listPageLoaderLayout = R.id.listPageLoaderLayout;
    public static final int listPageRefreshLayout = R.id.listPageRefreshLayout;
}
