/*
 * Its one ID is an R.integer resource, so read it with Resources.getInteger, not getString.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Duration resource of the tooltip.
 */
public final class StringResources {
    public static final int tooltipExitDuration = R.integer.tooltip_exit_duration;
}
