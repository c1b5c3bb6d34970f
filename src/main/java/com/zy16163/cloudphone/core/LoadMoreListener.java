/*
 * Implemented by whatever fetches the next page when a list hits its end.
 */
package com.zy16163.cloudphone.core;

/**
 * Called when a list reaches its end and the next page should be loaded.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
