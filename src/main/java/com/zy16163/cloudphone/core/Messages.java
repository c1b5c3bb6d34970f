/*
 * Gives the play screen's texts shorter names. Each field is an int id, so a caller still resolves
 * the text through a Context or passes the id to a toast or dialog that accepts one.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Toast and dialog texts of the play screen.
 */
public final class Messages {
    public static final int deviceNotReady = R.string.device_not_ready;
    public static final int offlineFormat = R.string.device_offline_format;
    public static final int offlineTitle = R.string.device_offline_title;
    public static final int locationError = R.string.location_error;
    public static final int throttleWarning = R.string.throttle_warning;
}
