/*
 * Holds fixed integer identifiers as compile-time constants; readers inline the values, so
 * changing one requires recompiling those readers.
 */
package com.zy16163.cloudphone.core;

public final class DimenIds {
    public static final int marginSmall = 2131165505;
    public static final int marginMedium = 2131165506;
    public static final int marginLarge = 2131165511;
}
