package com.zy16163.cloudphone.core;

import android.view.View;

/**
 * Callback interface for a view being attached, updated or detached.
 */
public interface ViewStateListener {
    void onAttached(View view);
    void onUpdated(View view);
    void onDetached(View view);
}
