/*
 * Wraps an ActionBar: the title, back arrow and background go to the action bar, while this
 * FrameLayout only hosts right-side views. setStyle stores a colour that setTitle then applies as
 * a span, and the last title is kept so a later style can recolour it. setStyle may come before or
 * after setTitle; either order ends with the coloured title.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

/**
 * The title bar of a BaseActivity: the activity's action bar title and back arrow, plus this
 * view, which holds the views shown on the bar's right side.
 */
public class TitleBar extends FrameLayout {

    /**
     * Order matters: index 0 is background and index 1 is textColor, as read in setStyle.
     */
    private static final int[] STYLE_ATTRS = {android.R.attr.background, android.R.attr.textColor};

    private final ActionBar actionBar;
    private int style;
    private Integer titleColor;
    private CharSequence title;

    public TitleBar(Context context, ActionBar actionBar) {
        super(context);
        this.actionBar = actionBar;
        // Starts from the action bar's current title, so a style applied before any setTitle
        // recolours that title.
        this.title = actionBar.getTitle();
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (title == null || titleColor == null) {
            actionBar.setTitle(title);
            return;
        }
        SpannableString colored = new SpannableString(title);
        colored.setSpan(new ForegroundColorSpan(titleColor), 0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(colored);
    }

    /**
     * Adds a view at the right end of the bar; without a gravity in the params it is centred
     * vertically.
     */
    public void addRightView(View view, FrameLayout.LayoutParams params) {
        // Plain new LayoutParams(WRAP_CONTENT, WRAP_CONTENT) has no gravity, so the view is pinned
        // to the end and centred vertically. The params object itself is changed, so reusing it
        // carries the new gravity along.
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        addView(view, params);
    }

    /** Replaces the right side's views with this one. */
    public void setRightView(View view, FrameLayout.LayoutParams params) {
        removeAllViews();
        addRightView(view, params);
    }

    public void setNavigationVisible(boolean visible) {
        actionBar.setDisplayHomeAsUpEnabled(visible);
    }

    public int getStyle() {
        return style;
    }

    /**
     * Applies a style resource: its android:background colours the bar and its android:textColor
     * the title.
     */
    public void setStyle(int style) {
        this.style = style;
        TypedArray a = getContext().obtainStyledAttributes(style, STYLE_ATTRS);
        try {
            Drawable background = a.getDrawable(0);
            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
            // The colour is stored only when the style sets textColor; otherwise an earlier
            // titleColor stays in force.
            if (a.hasValue(1)) {
                titleColor = a.getColor(1, 0);
                setTitle(title);
            }
        } finally {
            // The TypedArray is recycled even when reading it throws.
            a.recycle();
        }
    }

    /** The view holding the right side's views. */
    public View getView() {
        return this;
    }
}
