/*
 * Re-exports generated ids; each field equals the R.id field of the same name.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids and tag keys of the common views and dialogs.
 */
public final class ViewIds4 {
    public static final int pointSwitch = R.id.pointSwitch;
    public static final int contentViewPager = R.id.contentViewPager;
    public static final int headerContainer = R.id.headerContainer;
    public static final int headerLine = R.id.headerLine;
    /**
     * As keys for View.setTag(int, Object), these must be application resource ids; the platform
     * throws for any other key.
     */
    public static final int positionTag = R.id.positionTag;
    public static final int nestedScrollingTag = R.id.nestedScrollingTag;
    public static final int toastMessage = R.id.toastMessage;
    public static final int dialogContent = R.id.dialogContent;
    public static final int loadingTips = R.id.loadingTips;
}
