/*
 * Aliases only R.string.file_tree_empty_desc; nothing else lives here.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * String resource of the file tree.
 */
public final class StringR {
    public static final int fileTreeEmptyDesc = R.string.file_tree_empty_desc;
}
