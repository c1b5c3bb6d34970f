/*
 * Maps the names the device screens use for colours onto colour resource ids. Every field holds an
 * R.color id, not a colour value, so callers must resolve it through the resources before drawing
 * with it.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Colour resources of the device screens.
 */
public final class ColorRes2 {
    /**
     * Several names share one resource: highlight, TEXT_HIGHLIGHT, ACCENT, count_highlight and
     * highlight_text all point at color_primary. Editing that resource recolours all of them at
     * once; repointing one field changes only that field's users.
     */
    public static final int highlight = R.color.color_primary;
    public static final int TEXT_NORMAL = R.color.text_primary;
    public static final int TEXT_ERROR = R.color.text_error;
    public static final int TEXT_HIGHLIGHT = R.color.color_primary;
    public static final int ACCENT = R.color.color_primary;
    public static final int count_highlight = R.color.color_primary;
    public static final int highlight_text = R.color.color_primary;
    public static final int left_time_small_text = R.color.text_secondary;
    public static final int left_time_large_text = R.color.text_primary;
    public static final int itemText = R.color.text_primary;
    public static final int divider = R.color.divider;
    public static final int timeColor = R.color.text_primary;
    public static final int unitColor = R.color.text_secondary;
    public static final int authorizedGroupText = R.color.color_accent;
    public static final int primaryText = R.color.text_primary;
    public static final int dividerColor = R.color.divider;
}
