/*
 * Re-exports list-page ids from R.id. TITLE_TEXT, SUBTITLE_TEXT, ACTION_BUTTON and ICON_IMAGE
 * equal the ViewIds5 fields of the same name, because both read one R.id field.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the list page.
 */
public final class WidgetIds {
    public static final int TITLE_TEXT = R.id.TITLE_TEXT;
    public static final int SUBTITLE_TEXT = R.id.SUBTITLE_TEXT;
    public static final int ACTION_BUTTON = R.id.ACTION_BUTTON;
    public static final int ICON_IMAGE = R.id.ICON_IMAGE;
    public static final int CONTENT_LAYOUT = R.id.CONTENT_LAYOUT;
    public static final int LEFT_TEXT = R.id.LEFT_TEXT;
    public static final int RIGHT_TEXT = R.id.RIGHT_TEXT;
    public static final int LIST_VIEW = R.id.LIST_VIEW;
}
