/*
 * Abstract holder of public layout fields; clickable and focusable are ints where any nonzero
 * value means true.
 */
package com.zy16163.cloudphone.core;

public abstract class LayoutState {
    public int gravity;
    public int marginStart;
    public int marginTop;
    public int clickable;
    public int focusable;
    public int[] spans;
    public boolean isClickable() {
        return clickable != 0;
    }

    public boolean isFocusable() {
        return focusable != 0;
    }
}
