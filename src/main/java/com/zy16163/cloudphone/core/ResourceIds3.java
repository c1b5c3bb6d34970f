package com.zy16163.cloudphone.core;

/**
 * Three integer constants, each one greater than the one before.
 */
public final class ResourceIds3 {
    public static final int firstId = 2131427587;
    public static final int secondId = 2131427588;
    public static final int thirdId = 2131427589;
}
