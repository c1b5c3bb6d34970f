/*
 * Re-exports the generated styleable arrays and their indices so the custom views read their XML
 * attributes through one class. Each array goes to obtainStyledAttributes, and its index constants
 * pick values from the resulting TypedArray.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Styleable attribute arrays and indices of the common views.
 */
public final class AttrIds {
    /**
     * roundCornerRadius and roundCornerRatio are positions in this array only, not in the other
     * arrays.
     */
    public static final int[] roundCorner = R.styleable.RoundCorner;
    public static final int roundCornerRadius = R.styleable.RoundCorner_roundCornerRadius;
    public static final int roundCornerRatio = R.styleable.RoundCorner_roundCornerRatio;
    /**
     * The four SwitchImageView_ indices below are positions in this array.
     */
    public static final int[] SwitchImageView = R.styleable.SwitchImageView;
    public static final int SwitchImageView_onSrc = R.styleable.SwitchImageView_onSrc;
    public static final int SwitchImageView_offSrc = R.styleable.SwitchImageView_offSrc;
    public static final int SwitchImageView_defaultOn = R.styleable.SwitchImageView_defaultOn;
    public static final int SwitchImageView_autoSwitch = R.styleable.SwitchImageView_autoSwitch;
    /**
     * Eight indices follow: a width and a height for each of left, top, right and bottom, all read
     * from this array.
     */
    public static final int[] CompatTextView = R.styleable.CompatTextView;
    public static final int CompatTextView_leftWidth = R.styleable.CompatTextView_leftWidth;
    public static final int CompatTextView_leftHeight = R.styleable.CompatTextView_leftHeight;
    public static final int CompatTextView_topWidth = R.styleable.CompatTextView_topWidth;
    public static final int CompatTextView_topHeight = R.styleable.CompatTextView_topHeight;
    public static final int CompatTextView_rightWidth = R.styleable.CompatTextView_rightWidth;
    public static final int CompatTextView_rightHeight = R.styleable.CompatTextView_rightHeight;
    public static final int CompatTextView_bottomWidth = R.styleable.CompatTextView_bottomWidth;
    public static final int CompatTextView_bottomHeight = R.styleable.CompatTextView_bottomHeight;
    /**
     * cornerRadius and cornerRatio here are separate from RoundCorner's indices. Using an index
     * with the other array reads the wrong attribute.
     */
    public static final int[] RoundCornerLinearLayout = R.styleable.RoundCornerLinearLayout;
    public static final int RoundCornerLinearLayout_cornerRadius = R.styleable.RoundCornerLinearLayout_cornerRadius;
    public static final int RoundCornerLinearLayout_cornerRatio = R.styleable.RoundCornerLinearLayout_cornerRatio;
}
