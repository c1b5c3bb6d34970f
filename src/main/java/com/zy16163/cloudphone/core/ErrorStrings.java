/*
 * Constant aliases of the string resource ids the upgrade download shows: a new-package notice and
 * one message per failure kind. The fields hold ids, so callers still resolve the text with
 * getString.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Messages of the upgrade download.
 */
public final class ErrorStrings {
    public static final int find_new_package_tip = R.string.find_new_package_tip;
    public static final int download_error_no_network = R.string.download_error_no_network;
    public static final int download_error_io = R.string.download_error_io;
    public static final int download_error_md5 = R.string.download_error_md5;
    public static final int download_error_response = R.string.download_error_response;
    public static final int download_error_file_size = R.string.download_error_file_size;
    public static final int download_error_url = R.string.download_error_url;
}
