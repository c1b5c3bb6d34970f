/*
 * String identifiers held as compile-time int constants and inlined into readers.
 */
package com.zy16163.cloudphone.core;

public final class StringIds3 {
    public static final int titleLabel = 2131689826;
    public static final int cancelLabel = 2131689830;
}
