/*
 * Text view that gives each compound drawable a width and height per side, taken from layout
 * attributes or set in code. The setDrawable methods size a drawable before placing it on one
 * side, and onMeasure sizes all four sides again before every measure pass. A zero size leaves
 * bounds unchanged, except that bitmap drawables fall back to their intrinsic size.
 */
package com.zy16163.cloudphone.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zy16163.cloudphone.core.AttrIds;

public class CompatTextView extends AppCompatTextView {

    /**
     * Sizes are in pixels; zero means unset, and setDrawableBounds then uses a bitmap's intrinsic
     * size or leaves the bounds as they are.
     */
    private int leftWidth;
    private int leftHeight;
    private int topWidth;
    private int topHeight;
    private int rightWidth;
    private int rightHeight;
    private int bottomWidth;
    private int bottomHeight;

    public CompatTextView(Context context) {
        // Views created in code skip loadAttributes, so every size stays zero until a WithSize
        // setter is called.
        super(context, null);
    }

    /**
     * Example: a 48x48 BitmapDrawable with width 0 and height 24 gets bounds 0,0,48,24, while a
     * non-bitmap drawable with any zero dimension keeps its old bounds.
     */
    private void setDrawableBounds(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            if (width == 0)    width = drawable.getIntrinsicWidth();
            if (height == 0) height = drawable.getIntrinsicHeight();
        }
        // The instanceof test is false for null, so a missing side reaches this check and is
        // skipped.
        if (drawable == null || width == 0 || height == 0) return;
        drawable.setBounds(0, 0, width, height);
    }

    private void applyCompoundBounds() {
        Drawable[] boundsDrawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom in that order, which is why
        // each index maps to those size fields.
        for (int i = 0; i < boundsDrawables.length; i++) {
            switch (i) {
                case 0: {
                    setDrawableBounds(boundsDrawables[0], leftWidth, leftHeight);
                    break;
                }
                case 1: {
                    setDrawableBounds(boundsDrawables[1], topWidth, topHeight);
                    break;
                }
                case 2: {
                    setDrawableBounds(boundsDrawables[2], rightWidth, rightHeight);
                    break;
                }
                case 3: {
                    setDrawableBounds(boundsDrawables[3], bottomWidth, bottomHeight);
                    break;
                }
            }
        }
        setCompoundDrawables(boundsDrawables[0], boundsDrawables[1], boundsDrawables[2], boundsDrawables[3]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds are applied before measuring so the drawable sizes count toward the measured
        // size.
        applyCompoundBounds();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        // 获取自定义属性
        TypedArray type = context.obtainStyledAttributes(attrs, AttrIds.CompatTextView);
        // Each size defaults to zero when its attribute is absent, which keeps the fallback in
        // setDrawableBounds.
        leftWidth = type.getDimensionPixelOffset(AttrIds.CompatTextView_leftWidth, 0);
        leftHeight = type.getDimensionPixelOffset(AttrIds.CompatTextView_leftHeight, 0);
        topWidth = type.getDimensionPixelOffset(AttrIds.CompatTextView_topWidth, 0);
        topHeight = type.getDimensionPixelOffset(AttrIds.CompatTextView_topHeight, 0);
        rightWidth = type.getDimensionPixelOffset(AttrIds.CompatTextView_rightWidth, 0);
        rightHeight = type.getDimensionPixelOffset(AttrIds.CompatTextView_rightHeight, 0);
        bottomWidth = type.getDimensionPixelOffset(AttrIds.CompatTextView_bottomWidth, 0);
        bottomHeight = type.getDimensionPixelOffset(AttrIds.CompatTextView_bottomHeight, 0);
        type.recycle();
    }

    public void setDrawableLeft(Drawable drawable) {
        setDrawableBounds(drawable, leftWidth, leftHeight);
        // Only the left slot changes; the current top, right and bottom drawables are passed back
        // as they are.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public void setDrawableRight(Drawable drawable) {
        setDrawableBounds(drawable, rightWidth, rightHeight);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public void setDrawableTop(Drawable drawable) {
        setDrawableBounds(drawable, topWidth, topHeight);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawable, drawables[2], drawables[3]);
    }

    public void setDrawableLeftWithSize(Drawable drawable, int w, int h) {
        // Storing the size keeps it for later onMeasure passes, which would otherwise resize the
        // drawable back to the old values.
        leftWidth = w;
        leftHeight = h;
        setDrawableLeft(drawable);
    }

    public void setDrawableRightWithSize(Drawable drawable, int w, int h) {
        rightWidth = w;
        rightHeight = h;
        setDrawableRight(drawable);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public int getLeftHeight() {
        return leftHeight;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public void setDrawablePadding(int pad) {
        setCompoundDrawablePadding(pad);
    }

}
