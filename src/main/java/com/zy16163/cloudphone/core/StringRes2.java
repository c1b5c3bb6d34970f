/*
 * Aliases unknown_error, as StringRes3.unknown_error also does.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * String resource of the account service.
 */
public final class StringRes2 {
    public static final int unknownError = R.string.unknown_error;
}
