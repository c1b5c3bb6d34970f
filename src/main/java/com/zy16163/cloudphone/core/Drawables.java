/*
 * Constant aliases of R.drawable ids used by several screens. Each field holds only an id, not a
 * loaded drawable, so callers still resolve it through Resources or ContextCompat.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Drawables of the exchange, upload and preview code.
 */
public final class Drawables {
    public static final int rsDragBackground = R.drawable.bg_rs_drag;
    public static final int ic_upload_notification = R.drawable.ic_upload_notification;
    public static final int ic_exchange_history = R.drawable.ic_exchange_history;
    public static final int ic_exchange_new_device = R.drawable.ic_exchange_new_device;
    public static final int ic_exchange_renew = R.drawable.ic_exchange_renew;
    public static final int expireIcon = R.drawable.ic_expire;
}
