/*
 * Shows and hides the soft keyboard, and reports keyboard visibility changes for activities.
 * addKeyboardListener installs one GlobalLayoutListener per activity on its decor view and keeps
 * it in a static map. The GlobalLayoutListener compares the visible window frame with the screen
 * height on each layout pass. It treats the keyboard as shown when more than 20% of the screen
 * height is covered. Listeners are called only when that state flips. A second check, delayed on
 * the main thread, catches the final layout. releaseKeyboardListener must be called to detach the
 * observer and drop the map entry.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class KeyboardUtils {
    /**
     * Main-looper handler used for the delayed re-check, so the posted check always runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One observer per activity; entries remain, holding the activity, until
     * releaseKeyboardListener removes them.
     */
    private static HashMap<Activity, GlobalLayoutListener> keyboardListeners =
            new HashMap<>();
    private static float ratio = 0.0F;

    /**
     * Height is the screen height minus the bottom of the visible frame. For example, a 2000 px
     * screen with bottom 1200 gives 800, which is above 400 (20%) and is returned. Bottom 1900
     * gives 100, which returns 0.
     */
    public static int getKeyboardHeight(Dialog dialog){
        Rect r = new Rect();
        // A dialog without a window has no frame to measure, so it reports no keyboard.
        if( dialog.getWindow()!=null ) {
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        }else {
            return 0;
        }

        Point point = ActivityHelper.getDisplaySize(dialog.getContext());
        int screenHeight = point.y;

        int height = screenHeight - (r.bottom);
        return height > screenHeight * 0.2 ? height : 0;
    }

    public static void hideSoftInput(View view) {
        if (view != null){
            // Uses the application context, so it works for any view without needing its Activity.
            InputMethodManager imm =(InputMethodManager) MainThreadDispatcher.INSTANCE
                    .getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftInput2(View view) {
        if (view != null){
            InputMethodManager inputManager = (InputMethodManager)  MainThreadDispatcher.INSTANCE
                    .getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus can be null; hideSoftInput then does nothing.
        View view = activity.getCurrentFocus();
        hideSoftInput(view);
    }

    public static void releaseKeyboardListener(Activity activity) {
        Logger2.debug("KeyboardUtils","releaseEventListener %s", activity);
        // Unregistered activities are ignored, so calling this twice or without a prior add is
        // harmless.
        if (keyboardListeners.containsKey(activity)) {
            View decorView = getDecorView2(activity);
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListeners.get(activity));
            keyboardListeners.remove(activity);
        }
    }

    public static void addKeyboardListener(Activity activity, OnKeyboardVisibilityListener listener) {
        if (activity == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Reusing the stored observer keeps at most one layout listener per activity; further
        // callbacks are added to that observer's list.
        GlobalLayoutListener observer = keyboardListeners.get(activity);
        if(observer == null) {
            observer = new GlobalLayoutListener(activity);
            View decorView = getDecorView2(activity);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(observer);
            keyboardListeners.put(activity, observer);
        }
        GlobalLayoutListener.registerListener(observer, listener);
        Logger2.debug("KeyboardUtils", "setEventListener %s", activity);
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    static View getDecorView2(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        return decorView;
    }

    /**
     * Per-activity layout observer that turns changes in the visible frame into visibility
     * callbacks for its registered listeners.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /** Used to compute the keyboard coverage.
         * 用于计算键盘覆盖.
         */
        private final Rect visibleFrame = new Rect();
        Activity activity;
        View decorView;
        /**
         * Starts false, so nothing is reported until the keyboard is first seen as shown.
         */
        private boolean keyboardVisible = false;
        List<OnKeyboardVisibilityListener> listeners = new LinkedList<>();

        public GlobalLayoutListener(Activity activity) {
            this.activity = activity;
            this.decorView = KeyboardUtils.getDecorView2(activity);
        }

        static void registerListener(GlobalLayoutListener globalLayoutListener, OnKeyboardVisibilityListener listener) {
            globalLayoutListener.addListener(listener);
        }

        /**
         * Duplicates are ignored, so registering the same callback twice still gives one
         * notification per change.
         */
        private void addListener(OnKeyboardVisibilityListener l) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }

        /**
         * visibleFrame starts at bottom 0, so the first call always counts as a change and
         * re-measures. Later calls skip all work while the bottom stays the same.
         */
        private void checkKeyboardVisible() {
            // The old bottom must be read before getWindowVisibleDisplayFrame overwrites the
            // shared Rect.
            final int lastRectBottom = visibleFrame.bottom;
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            Logger2.info("KeyboardUtils", "checkKeyboardVisible, r.bottom:" + visibleFrame.bottom + " lastRectBottom:" + lastRectBottom);
            if (visibleFrame.bottom != lastRectBottom) {
                Logger2.info("KeyboardUtils", "checkKeyboardVisible, r.bottom changed");
                Point point = ActivityHelper.getScreenSize(activity);

                int screenHeight = point.y;
                int height = screenHeight - (visibleFrame.bottom);
                Logger2.verbose("KeyboardUtils", "screenHeight %d rect %s, onGlobalLayout, height %d, ratio:%f",
                        screenHeight, visibleFrame, height, height / (float) screenHeight);
                Logger2.verbose("KeyboardUtils", "focus view: %s", activity.getCurrentFocus());
                // Same 20% threshold as getKeyboardHeight. On a 2000 px screen, a covered height
                // above 400 counts as visible.
                final boolean nowKeyboardVisible = height > screenHeight * 0.2;
                if (nowKeyboardVisible != keyboardVisible) {
                    keyboardVisible = nowKeyboardVisible;
                    for (OnKeyboardVisibilityListener listener : listeners) {
                        listener.onKeyboardVisibility(nowKeyboardVisible, height);
                    }
                }
            }
        }

        /**
         * Created once and reused, so removeCallbacks can find and cancel the copy posted earlier.
         */
        Runnable pendingCheck;
        @Override
        public void onGlobalLayout() {
            checkKeyboardVisible();
            // Check again after layout settles
            if (pendingCheck == null) {
                pendingCheck = () -> checkKeyboardVisible();
            } else {
                // Cancelling the earlier post means a burst of layouts produces one delayed check,
                // 80 ms after the last layout.
                getMainHandler().removeCallbacks(pendingCheck);
            }
            getMainHandler().postDelayed(pendingCheck, 80);
        }
    }

    /**
     * Receives the new visibility and the covered height in pixels (screen height minus the
     * visible bottom).
     */
    public interface OnKeyboardVisibilityListener {

        void onKeyboardVisibility(boolean keyboardVisible, int height);
    }
}
