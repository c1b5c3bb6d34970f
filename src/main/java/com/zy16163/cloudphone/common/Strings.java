/*
 * Aliases the upload_limit_reached string under a camel-case name.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Texts of the upload handler.
 */
public final class Strings {
    public static final int uploadLimitReached = R.string.upload_limit_reached;
}
