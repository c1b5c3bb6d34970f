/*
 * Values fixed at class load: a tablet flag of 1 or 0, the line separator and its length, and
 * brace strings.
 */
package com.zy16163.cloudphone.core;

public class TextConstants {
    public static final int flag = DeviceUtils.isTablet()?1:0;

    public static final String lineSeparator = System.getProperty("line.separator");
    public static final int lineSeparatorLength = lineSeparator.length();

    public static final String openBrace = new String( new char[]{'{'});
    public static final String closeBrace = new String( new char[]{'}'});
}
