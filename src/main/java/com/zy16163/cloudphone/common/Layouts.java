/*
 * Aliases the upload_dialog layout, which holds the views named in Ids.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Layout resource of the upload dialog.
 */
public final class Layouts {
    public static final int uploadDialog = R.layout.upload_dialog;
}
