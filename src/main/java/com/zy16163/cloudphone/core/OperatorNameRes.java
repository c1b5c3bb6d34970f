/*
 * Three int ids of operator name strings, static so callers read them without an instance.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Names of the mobile operators.
 */
public final class OperatorNameRes {
    public static final int cmcc = R.string.operator_cmcc;
    public static final int telecom = R.string.operator_telecom;
    public static final int unicom = R.string.operator_unicom;
}
