package com.zy16163.cloudphone.core;

/**
 * This is a compile-time constant, so callers get the value inlined when they are built.
 */
public final class LayoutResIds {
    // Raw resource id.
    public static final int layoutId = 2131756102;
}
