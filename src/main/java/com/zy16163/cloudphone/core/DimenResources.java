/*
 * Holds the R.integer id of the tooltip enter duration, to be read with getInteger.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Duration resource of the tooltip.
 */
public final class DimenResources {
    public static final int tooltipEnterDuration = R.integer.tooltip_enter_duration;
}
