/*
 * Re-exports the R.id values of the banner layouts as constants of this class, so code can refer
 * to them through it.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the banner item and page layouts.
 */
public final class ResourceIds2 {
    public static final int bannerImage = R.id.bannerImage;
    public static final int content = R.id.content;
    public static final int titleView = R.id.titleView;
    public static final int contentContainer = R.id.contentContainer;
    public static final int footerContainer = R.id.footerContainer;
    public static final int divider = R.id.divider;
    public static final int guideline = R.id.guideline;
    public static final int closeIcon = R.id.closeIcon;
    public static final int overlayView = R.id.overlayView;
    public static final int separatorView = R.id.separatorView;
    public static final int itemContainer = R.id.itemContainer;
    public static final int labelView = R.id.labelView;
    public static final int iconView = R.id.iconView;
    public static final int subtitleView = R.id.subtitleView;
    public static final int valueView = R.id.valueView;
    public static final int cardContainer = R.id.cardContainer;
    public static final int actionContainer = R.id.actionContainer;
    public static final int contentScrollView = R.id.contentScrollView;
    public static final int logoView = R.id.logoView;
    public static final int roundedContainer = R.id.roundedContainer;
    public static final int footnoteView = R.id.footnoteView;
}
