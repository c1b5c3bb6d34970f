/*
 * Implements Window.Callback by passing every call unchanged to the callback given at construction
 * and returning whatever that callback returns, so installing it changes no behaviour by itself.
 * Input dispatch, menu and panel hooks, action-mode hooks and window-state notifications all take
 * the same single-line path. No state is kept besides the delegate.
 */
package com.zy16163.cloudphone.core;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

class WindowCallbackWrapper implements Window.Callback {
    /**
     * The wrapped callback; it is final and set once, so every forwarded call reaches the same
     * object.
     */
    private final Window.Callback delegate;

    /**
     * There is no null check, so a null delegate fails with a NullPointerException on the first
     * forwarded call.
     */
    WindowCallbackWrapper(Window.Callback delegate) {
        this.delegate = delegate;
    }
    @Override
    public boolean onSearchRequested() {
        return this.delegate.onSearchRequested();
    }
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.delegate.onWindowStartingActionMode(callback);
    }
    /**
     * SearchEvent and this overload of onWindowStartingActionMode exist from API level 23. The
     * annotation only silences lint's level check, and no runtime version test is made here.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onSearchRequested(SearchEvent event) {
        return this.delegate.onSearchRequested(event);
    }
    @Override
    @SuppressLint("NewApi")
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return this.delegate.onWindowStartingActionMode(callback, type);
    }
    /**
     * Dispatch methods return the delegate's verdict, so whether an event counts as handled is
     * decided entirely by the delegate.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return this.delegate.dispatchGenericMotionEvent(event);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.delegate.dispatchKeyEvent(event);
    }
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.delegate.dispatchKeyShortcutEvent(event);
    }
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.delegate.dispatchPopulateAccessibilityEvent(event);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return this.delegate.dispatchTouchEvent(event);
    }
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return this.delegate.dispatchTrackballEvent(event);
    }
    @Override
    public void onActionModeFinished(ActionMode mode) {
        this.delegate.onActionModeFinished(mode);
    }
    @Override
    public void onActionModeStarted(ActionMode mode) {
        this.delegate.onActionModeStarted(mode);
    }
    /**
     * Notifications with no result are forwarded as they arrive; nothing runs before or after the
     * delegate.
     */
    @Override
    public void onAttachedToWindow() {
        this.delegate.onAttachedToWindow();
    }
    @Override
    public void onContentChanged() {
        this.delegate.onContentChanged();
    }
    /**
     * Menu hooks pass featureId and menu through, and the delegate's boolean decides whether the
     * panel is shown or the item is handled.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return this.delegate.onCreatePanelMenu(featureId, menu);
    }
    /**
     * Returns exactly what the delegate returns, null included.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        return this.delegate.onCreatePanelView(featureId);
    }
    @Override
    public void onDetachedFromWindow() {
        this.delegate.onDetachedFromWindow();
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return this.delegate.onMenuItemSelected(featureId, item);
    }
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return this.delegate.onMenuOpened(featureId, menu);
    }
    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        this.delegate.onPanelClosed(featureId, menu);
    }
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return this.delegate.onPreparePanel(featureId, view, menu);
    }
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        this.delegate.onWindowAttributesChanged(params);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.delegate.onWindowFocusChanged(hasFocus);
    }
}
