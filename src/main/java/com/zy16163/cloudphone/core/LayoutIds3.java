/*
 * Exposes the list page id; it is the same resource as Layouts.listPage and
 * ItemLayoutIds.listPage.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resource of the list page.
 */
public final class LayoutIds3 {
    public static final int LIST_PAGE = R.layout.list_page;
}
