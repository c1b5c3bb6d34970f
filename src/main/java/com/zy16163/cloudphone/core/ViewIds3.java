/*
 * Re-exports R.id.videoView so core code can name it from this package.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View id of the RTC video view.
 */
public final class ViewIds3 {
    public static final int videoView = R.id.videoView;
}
