/*
 * Start and stop titles as R.string IDs; TitleBarStyle.batchControl holds the same screen's bar
 * style.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Titles of the batch app control screen.
 */
public final class StringRes4 {
    public static final int batchStartAppTitle = R.string.batch_start_app_title;
    public static final int batchStopAppTitle = R.string.batch_stop_app_title;
}
