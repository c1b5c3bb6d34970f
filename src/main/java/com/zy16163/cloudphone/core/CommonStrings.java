/*
 * Holds the R.string id of the question shown before a group is deleted.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Shared texts of the group screens.
 */
public final class CommonStrings {
    public static final int deleteGroupConfirm = R.string.delete_group_confirm;
}
