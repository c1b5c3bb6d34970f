/*
 * Aliases string resources for the file manager (its title, and messages about unselectable files,
 * low storage, files that are too large, the selection limit and overlong names) and for the
 * feedback screens (two titles and a count format).
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * String resources of the file manager and feedback screens.
 */
public final class StringRes {
    public static final int title_file_manager = R.string.title_file_manager;
    public static final int fileCannotSelect = R.string.file_cannot_select;
    public static final int storageNotEnough = R.string.storage_not_enough;
    public static final int fileTooLarge = R.string.file_too_large;
    public static final int selectCountLimit = R.string.select_count_limit;
    public static final int fileNameTooLong = R.string.file_name_too_long;
    public static final int feedbackTitle = R.string.feedback_title;
    public static final int feedbackCountFormat = R.string.feedback_count_format;
    public static final int helpAndFeedbackTitle = R.string.help_and_feedback_title;
}
