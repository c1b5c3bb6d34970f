/*
 * apkFile uses the apk_file_item layout id as its view type value.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * View types of the file manager lists, each the layout of the item.
 */
public final class ViewTypes {
    public static final int apkFile = R.layout.apk_file_item;
}
