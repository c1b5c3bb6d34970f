/*
 * Holds layout resource ids for the dialog panel, the second page item and the delete-file row.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the dialog panel and items.
 */
public final class LayoutIds5 {
    public static final int DIALOG_PANEL = R.layout.dialog_panel;
    public static final int pageItem2 = R.layout.page_item2;
    public static final int delete_file_item = R.layout.delete_file_item;
}
