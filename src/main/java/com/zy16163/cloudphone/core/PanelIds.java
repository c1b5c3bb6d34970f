/*
 * Collects view ids for the play ball and its panels as static int constants, so code that builds
 * these views and code that searches them share one name per id. Each name here is a separate id.
 * For example, title and titleId differ, as do footer, footerId and footerSectionId, so a view
 * must be looked up with the same constant it was given.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the play ball and the panels.
 */
public final class PanelIds {
    public static final int BALL = R.id.BALL;
    public static final int CENTER_ICON = R.id.CENTER_ICON;
    public static final int LEFT_ICON = R.id.LEFT_ICON;
    public static final int RIGHT_ICON = R.id.RIGHT_ICON;
    public static final int iconId = R.id.iconId;
    public static final int titleId = R.id.titleId;
    public static final int leftContainerId = R.id.leftContainerId;
    public static final int contentId = R.id.contentId;
    public static final int rightContainerId = R.id.rightContainerId;
    public static final int subtitleId = R.id.subtitleId;
    public static final int dividerId = R.id.dividerId;
    public static final int cardId = R.id.cardId;
    public static final int actionContainerId = R.id.actionContainerId;
    public static final int actionTextId = R.id.actionTextId;
    public static final int overlayId = R.id.overlayId;
    public static final int footerId = R.id.footerId;
    public static final int footerTextId = R.id.footerTextId;
    public static final int inputId = R.id.inputId;
    public static final int roundFrameId = R.id.roundFrameId;
    /**
     * From here the plain lower-case names form a second set, apart from the names ending in Id
     * above.
     */
    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;
    public static final int actions = R.id.actions;
    public static final int container = R.id.container;
    public static final int header = R.id.header;
    public static final int status = R.id.status;
    public static final int scroll = R.id.scroll;
    public static final int content = R.id.content;
    public static final int message = R.id.message;
    public static final int overlay = R.id.overlay;
    public static final int label = R.id.label;
    public static final int input = R.id.input;
    public static final int footer = R.id.footer;
    /**
     * The three section ids differ from header, content and footer, so a lookup by one never finds
     * a view tagged with the other.
     */
    public static final int headerSectionId = R.id.headerSectionId;
    public static final int bodySectionId = R.id.bodySectionId;
    public static final int footerSectionId = R.id.footerSectionId;
    public static final int text = R.id.text;
    public static final int caption = R.id.caption;
}
