package com.zy16163.cloudphone.core;

/**
 * Fixed resource ids for four icon sizes, assigned once at class load.
 */
public final class DrawableIds {

    public static final int iconSmall;

    public static final int iconMedium;

    public static final int iconLarge;

    public static final int iconHuge;

    static {
        iconSmall = 2131165695;
        iconMedium = 2131165697;
        iconLarge = 2131165699;
        iconHuge = 2131165701;
    }
}
