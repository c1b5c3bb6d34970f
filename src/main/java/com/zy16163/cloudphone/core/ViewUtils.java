/*
 * Static view helpers: inset handling that gives a handler the view's starting padding, dp
 * conversion, background color and content-root lookup, ancestor value sums, blend-mode mapping,
 * keyboard display and layout direction. applyInsetsListener installs its callback and then calls
 * requestApplyInsetsWhenAttached, which waits for attachment when needed.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ViewUtils {
    public static void applyInsetsListener(View view, InsetsHandler handler) {
        // The padding is captured once, when the listener is installed. Left and right come from
        // ViewCompat.J and ViewCompat.I, top and bottom from the view itself.
        final Padding padding = new Padding(ViewCompat.J(view), view.getPaddingTop(),
                ViewCompat.I(view), view.getPaddingBottom());
        ViewCompat.F0(view, new WindowInsetsCallback() {
            @Override
            public WindowInsetsCompat apply(View view, WindowInsetsCompat insets) {
                // Each dispatch gets a fresh copy, so a handler that changes the fields does not
                // affect the next call, which starts again from the captured values.
                return handler.onApplyWindowInsets(view, insets, new Padding(padding));
            }
        });
        requestApplyInsetsWhenAttached(view);
    }

    /**
     * Scales by the display density; for example, 16 dp at density 2.0 gives 32.0.
     */
    public static float dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Returns null for any background that is not a ColorDrawable, including no background at all.
     */
    public static Integer getBackgroundColor(View view) {
        if (view.getBackground() instanceof ColorDrawable) {
            return Integer.valueOf(((ColorDrawable) view.getBackground()).getColor());
        }
        else return null;
    }

    /**
     * Prefers the android.R.id.content view under the root. Failing that, it returns the root if
     * the root is a ViewGroup other than the given view, so a lone view without that content id
     * yields null.
     */
    public static ViewGroup findContentView(View view) {
        if (view == null) return null;
        View root = view.getRootView();
        ViewGroup content = (ViewGroup) root.findViewById(android.R.id.content);
        if (content != null) return content;
        if (root != view && root instanceof ViewGroup) return (ViewGroup) root;
        return null;
    }

    public static float getTotalTranslationY(View view) {
        float res = 0;
        ViewParent parent = view.getParent();
        // Adds the ViewCompat.y value of each ancestor and stops at the first parent that is not a
        // View; the view's own value is not included.
        while (parent instanceof View) {
            View parentView = (View) parent;
            res += ViewCompat.y(parentView);
            parent = parent.getParent();
        }
        return res;
    }

    public static class Padding {
        public int left, top, right,bottom;

        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
        public Padding(Padding padding) {
            this.left = padding.left;
            this.top = padding.top;
            this.right = padding.right;
            this.bottom = padding.bottom;
        }
    }

    public interface InsetsHandler {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, Padding padding);
    }

    /**
     * Numbers not listed fall back to defaultMode; for example, 4 returns defaultMode.
     */
    public static PorterDuff.Mode toPorterDuffMode(int mode, PorterDuff.Mode defaultMode) {
        switch (mode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
        }
        return defaultMode;
    }

    public static void requestApplyInsetsWhenAttached(View view) {
        // When ViewCompat.U is false, the call waits for the first attach, and the listener
        // removes itself so it runs only once.
        if (ViewCompat.U(view)) {
            ViewCompat.o0(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    ViewCompat.o0(view);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
    }


    public static void focusAndShowKeyboard(View view) {
        view.requestFocus();
        // Focus is requested at once, while the keyboard request is posted to run after the
        // current message on the view's thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static ViewWrapper getRootWrapper(View view) {
        // Returns null when findContentView finds nothing.
        return createWrapper(findContentView(view));
    }

    public static ViewWrapper createWrapper(View view) {
        if (view == null) return null;
        return new DefaultViewWrapper(view);
    }

    public static boolean isLayoutRtl(View view) {
        return ViewCompat.E(view) == View.LAYOUT_DIRECTION_RTL;
    }
}
