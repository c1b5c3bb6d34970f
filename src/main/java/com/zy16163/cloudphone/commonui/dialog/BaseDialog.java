/*
 * Wraps the content view in a full-window layer that holds the rounded white container, then sizes
 * the window by the window mode. The window mode and the container's layout params are read only
 * in onCreate, so set them before the first show; corner radii and a content view set later still
 * update a built container. The dialog listens to its own dismissal, and setOnDismissListener only
 * stores the caller's listener for onDismiss to forward.
 */
package com.zy16163.cloudphone.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog shown as a sheet at the bottom of the screen. The view given to setContentView before
 * onCreate is placed in a white, rounded container ({@link #getBackground()}), which onCreate lays
 * out as the window mode says. Touches outside the container cancel the dialog when it is
 * cancelable. A subclass that sets no content view lays out the window itself.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {

    /** How the dialog window is sized. */
    public enum WindowMode {
        /**
         * Window sizes set in onCreate: WRAP wraps both sides, FULL_WIDTH fills the width,
         * FULL_HEIGHT fills only the height, and FULL_SCREEN fills both.
         */
        WRAP, FULL_WIDTH, FULL_HEIGHT, FULL_SCREEN
    }

    private View contentView;
    private WindowMode windowMode = WindowMode.FULL_WIDTH;
    private FrameLayout.LayoutParams backgroundLayoutParams;
    private FrameLayout background;
    /**
     * Eight values, an x and a y radius for each corner, in GradientDrawable order: top left, top
     * right, bottom right, bottom left.
     */
    private float[] cornerRadii;
    private boolean created;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;

    public BaseDialog(Activity activity) {
        this(activity, 0);
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float radius = dp(12);
        // By default only the top corners are rounded; at density 3.0 the 12dp radius is 36
        // pixels.
        cornerRadii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        // Registered once with the framework. The override below never calls super, so the
        // dialog's own onDismiss stays attached whatever listener a caller sets.
        super.setOnDismissListener(this);
    }

    /**
     * Called when the dialog is dismissed; subclasses overriding it call through to this, which
     * tells the listener set with setOnDismissListener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Before onCreate this only keeps the view for onCreate to place; afterwards it replaces the
     * container's content.
     */
    @Override
    public void setContentView(View view) {
        contentView = view;
        // background is null if onCreate found no content view; in that case the view is only
        // stored, and nothing here places it.
        if (created && background != null) {
            background.removeAllViews();
            background.addView(view);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setWindowMode(WindowMode windowMode) {
        this.windowMode = windowMode;
    }

    /** Layout params of the container within the full-window layer. */
    public void setBackgroundLayoutParams(FrameLayout.LayoutParams params) {
        backgroundLayoutParams = params;
    }

    /** The container holding the content view; null until onCreate has placed a content view. */
    public FrameLayout getBackground() {
        return background;
    }

    /** Corner radii of the container in pixels: top left, top right, bottom right, bottom left. */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Four corners become eight x/y values; for example, (12, 12, 0, 0) gives [12, 12, 12, 12,
        // 0, 0, 0, 0]. An existing container takes them at once.
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        if (background != null && background.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) background.getBackground()).setCornerRadii(cornerRadii);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // The layer's tap handler reads this field on every tap, so later changes take effect too.
        cancelable = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the early return, so a later setContentView treats onCreate as past even when
        // no container is built.
        created = true;
        if (contentView == null) {
            return;
        }
        FrameLayout layer = new FrameLayout(getContext());
        layer.setOnClickListener(v -> {
            if (cancelable) {
                cancel();
            }
        });
        background = new FrameLayout(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadii(cornerRadii);
        background.setBackground(shape);
        // Taps on the sheet itself must not reach the layer, which would cancel the dialog.
        background.setClickable(true);
        // A view has at most one parent, and addView throws IllegalStateException for a view still
        // attached elsewhere, so it is detached first.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        background.addView(contentView);
        FrameLayout.LayoutParams params = backgroundLayoutParams;
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
        }
        layer.addView(background, params);
        // super is needed here, because this class's own setContentView would only store the layer
        // as the content view.
        super.setContentView(layer);

        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Transparent, so only the rounded white container is drawn and the window shows through
        // around its corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Starts from FULL_WIDTH's size, which the default branch keeps; for example, FULL_HEIGHT
        // gives wrap width and match height.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        switch (windowMode) {
            case WRAP:
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case FULL_HEIGHT:
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case FULL_SCREEN:
                height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                break;
        }
        window.setLayout(width, height);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
