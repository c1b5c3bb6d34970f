/*
 * Holds R.layout ids, one for each search state: loading, no results and failure. Each is inflated
 * in place of the result list.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the search loader states.
 */
public final class CommonLayouts {
    public static final int searchLoading = R.layout.search_loading;
    public static final int searchEmpty = R.layout.search_empty;
    public static final int searchError = R.layout.search_error;
}
