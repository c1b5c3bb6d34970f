/*
 * Re-exports generated ids; each field equals the R.id field of the same name.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the dialog panel and image items.
 */
public final class ViewIds5 {
    /**
     * ACTION_BUTTON, TITLE_TEXT, SUBTITLE_TEXT and ICON_IMAGE read the same R.id fields as
     * WidgetIds does, so both classes hold equal values for them.
     */
    public static final int ACTION_BUTTON = R.id.ACTION_BUTTON;
    public static final int TITLE_TEXT = R.id.TITLE_TEXT;
    public static final int SUBTITLE_TEXT = R.id.SUBTITLE_TEXT;
    public static final int BUTTON_BAR = R.id.BUTTON_BAR;
    public static final int SPACER = R.id.SPACER;
    public static final int MESSAGE_TEXT = R.id.MESSAGE_TEXT;
    public static final int CARD_LAYOUT = R.id.CARD_LAYOUT;
    public static final int ICON_IMAGE = R.id.ICON_IMAGE;
    public static final int CLOSE_IMAGE = R.id.CLOSE_IMAGE;
    public static final int SEPARATOR = R.id.SEPARATOR;
    public static final int FOOTER_TEXT = R.id.FOOTER_TEXT;
    public static final int HINT_TEXT = R.id.HINT_TEXT;
    public static final int firstImage = R.id.firstImage;
    public static final int secondImage = R.id.secondImage;
    public static final int firstText = R.id.firstText;
    public static final int secondText = R.id.secondText;
}
