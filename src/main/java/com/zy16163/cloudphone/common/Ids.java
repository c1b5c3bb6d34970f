/*
 * Aliases the upload dialog's view ids from R: the panel, the title, the message, and the left and
 * right buttons.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * View ids of the upload dialog.
 */
public final class Ids {
    public static final int uploadPanel = R.id.uploadPanel;
    public static final int uploadTitle = R.id.uploadTitle;
    public static final int uploadMessage = R.id.uploadMessage;
    public static final int uploadLeftButton = R.id.uploadLeftButton;
    public static final int uploadRightButton = R.id.uploadRightButton;
}
