/*
 * Draws a tooltip: the base shape with a bottom edge built by createArrowShape, and one line of
 * text centred in the bounds. attachAnchor records the anchor's screen x and visible window frame
 * and keeps them current through a layout listener. draw uses these to shift the tooltip sideways
 * to stay inside that frame, and onBoundsChange gives the arrow the opposite shift. Both scales
 * start at zero, so nothing shows until startReveal runs.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

public class TooltipDrawable extends MaterialShapeDrawableBase implements TextHelper.TextHelperListener {
    private static final int ENTER_DURATION = DimenResources.tooltipEnterDuration;
    private static final int EXIT_DURATION = StringResources.tooltipExitDuration;

    /**
     * A single listener instance is kept, so detachAnchor can remove exactly what attachAnchor
     * added.
     */
    private View.OnLayoutChangeListener layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        this.onAnchorLayoutChanged(view);
    };
    private void onAnchorLayoutChanged(View anchor) {
        this.updateLocationOnScreen(anchor);
        this.invalidateSelf();
    }
    // Horizontal shift that keeps the tooltip inside the visible window frame.
    private float calculatePointerOffset() {
        float offset;
        // Right overflow is checked first. With windowFrame.right 1080, bounds.right 300, anchorX
        // 800 and edgePadding 10, the sum is -30, which shifts the tooltip 30 px left. Only when
        // it fits on the right is the left side checked, which gives a positive shift.
        if (this.windowFrame.right - this.getBounds().right - this.anchorX - this.edgePadding < 0) {
            offset = (float)(this.windowFrame.right - this.getBounds().right - this.anchorX - this.edgePadding);
        } else {
            if (this.windowFrame.left - this.getBounds().left - this.anchorX + this.edgePadding <= 0) {
                return 0.0F;
            }

            offset = (float)(this.windowFrame.left - this.getBounds().left - this.anchorX + this.edgePadding);
        }

        return offset;
    }

    private Context context;
    private int minWidth;
    private int minHeight;
    private int horizontalPadding;

    private CharSequence text;

    private TextHelper textHelper = new TextHelper(this);
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    private Rect windowFrame = new Rect();
    private int anchorX;
    private int edgePadding;
    private int arrowSize;
    private float scaleX;
    private float scaleY;
    private float revealFraction;
    private float pivotYFraction;
    private float textCenterOffset() {
        float fc;
        // Ascent is negative, so ascent -40 and descent 10 give -15, and getTextY puts the
        // baseline 15 px below the centre.
        textHelper.getTextPaint().getFontMetrics(fontMetrics);

        Paint.FontMetrics fm = fontMetrics;
        fc = (fm.descent + fm.ascent) / 2;
        return fc;
    }
    private EdgeShape createArrowShape() {
        float shift = -this.calculatePointerOffset();
        // The arrow moves opposite to the body shift, clamped to half the width left after its
        // diagonal; width 200 and arrowSize 10 give about 92.9.
        float maxShift = (float)(this.getBounds().width() - this.arrowSize * Math.sqrt(2.0D)) / 2.0F;
        return new CornerTreatmentEdge(new CornerSize((float)this.arrowSize), Math.min(Math.max(shift, -maxShift), maxShift));
    }
    private void drawText(Canvas canvas) {
        CharSequence currentText = this.text;
        if (currentText == null) {
            return;
        }
        Rect bounds = this.getBounds();
        int textY = (int)this.getTextY(bounds);
        // Text state and alpha are refreshed only when a text appearance is set; a revealFraction
        // of 0.5 gives alpha 127.
        if (this.textHelper.getTextAppearance() != null) {
            this.textHelper.getTextPaint().drawableState = this.getState();
            this.textHelper.updateDrawState(this.context);
            this.textHelper.getTextPaint().setAlpha((int)(this.revealFraction * 255.0F));
        }

        canvas.drawText(this.text, 0, this.text.length(), (float)bounds.centerX(), (float)textY, this.textHelper.getTextPaint());
    }

    private float getTextY(Rect bounds) {
        return (float)bounds.centerY() - this.textCenterOffset();
    }
    private float measureText() {
        CharSequence currentText = this.text;
        float width;
        // Null text measures as zero, so the intrinsic width falls back to padding or minWidth.
        if (currentText == null) {
            width = 0.0F;
        } else {
            width = this.textHelper.measureText(currentText.toString());
        }

        return width;
    }
    private void updateLocationOnScreen(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        this.anchorX = location[0];
        anchor.getWindowVisibleDisplayFrame(this.windowFrame);
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        float offset = this.calculatePointerOffset();
        // Lifts the drawing by the arrow diagonal's extra height; an arrowSize of 10 gives about
        // -4.14.
        float arrowShift = (float)(-(this.arrowSize * Math.sqrt(2.0D) - this.arrowSize));
        // Scales around the horizontal centre and a vertical pivot at pivotYFraction of the
        // height; startReveal sets this to 1.2, below the bottom edge.
        canvas.scale(this.scaleX, this.scaleY, (float)this.getBounds().left + (float)this.getBounds().width() * 0.5F, (float)this.getBounds().top + (float)this.getBounds().height() * this.pivotYFraction);
        canvas.translate(offset, arrowShift);
        // The shape is drawn before the text, so the text lies on top; restore keeps the scale and
        // shift out of later drawing.
        super.draw(canvas);
        this.drawText(canvas);
        canvas.restore();
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The arrow clamp depends on the width, so the bottom edge is rebuilt whenever the bounds
        // change.
        this.setShapeAppearanceModel(this.getShapeAppearanceModel().toBuilder().setBottomEdge(this.createArrowShape()).build());
    }
    public void attachAnchor(View anchor) {
        // A null anchor is ignored. The location is read at once, so it is set before any layout
        // change fires.
        if (anchor == null) {
            return;
        }
        this.updateLocationOnScreen(anchor);
        anchor.addOnLayoutChangeListener(this.layoutChangeListener);
    }
    public void startReveal(float fraction) {
        this.pivotYFraction = 1.2F;
        this.scaleX = fraction;
        this.scaleY = fraction;
        // The shape scale follows fraction directly, while the text alpha comes from
        // MotionUtils.lerp over the same fraction.
        this.revealFraction = MotionUtils.lerp(0.0F, 1.0F, 0.19F, 1.0F, fraction);
        this.invalidateSelf();
    }
    public void setText(CharSequence newText) {
        // TextUtils.equals treats two nulls as equal, so setting the same text skips the dirty
        // flag and the redraw.
        if (!TextUtils.equals(this.text, newText)) {
            this.text = newText;
            this.textHelper.setTextDirty(true);
            this.invalidateSelf();
        }
    }
    @Override
    public void onChange() {
        this.invalidateSelf();
    }
    @Override
    public int getIntrinsicHeight() {
        return (int)Math.max(this.textHelper.getTextPaint().getTextSize(), (float)this.minHeight);
    }
    @Override
    public int getIntrinsicWidth() {
        // Width is the text plus padding on both sides, but at least minWidth; padding 16 and text
        // 100 give 132.
        return (int)Math.max((float)(2 * this.horizontalPadding) + this.measureText(), (float)this.minWidth);
    }
    @Override
    public boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    public void detachAnchor(View anchor) {
        if (anchor == null) {
            return;
        }
        anchor.removeOnLayoutChangeListener(this.layoutChangeListener);
    }
}
