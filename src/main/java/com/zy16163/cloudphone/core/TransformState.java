/*
 * Stores the video size, view size and rotation, each set on its own. getTransform and measure
 * recompute from them on every call, so nothing is cached. updateSize and setRotation report
 * whether anything changed.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

/**
 * The video size, the view (surface) size and the render rotation of a render view, and what
 * follows from them: the transform that fits the rotated video into the view, centred, and the
 * measured size that keeps the video's aspect ratio.
 */
public final class TransformState {
    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;
    private int rotation;

    public void setSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Sets the view size; true when it changed. */
    public boolean updateSize(int width, int height) {
        if (viewWidth == width && viewHeight == height) return false;
        viewWidth = width;
        viewHeight = height;
        return true;
    }

    /** Sets the rotation in degrees; true when it changed. */
    public boolean setRotation(int degrees) {
        if (rotation == degrees) return false;
        rotation = degrees;
        return true;
    }

    public int getRotation() {
        return rotation;
    }

    /** The fit-centre transform, or null until both sizes are known. */
    public Matrix getTransform() {
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return null;
        // Quarter turns such as 90 or 270 swap width and height; 0 and 180 do not.
        boolean swap = rotation % 180 != 0;
        float w = swap ? videoHeight : videoWidth;
        float h = swap ? videoWidth : videoHeight;
        // Example: a 1280x720 video at 90 degrees in a 1080x1920 view gives w=720 and h=1280, so
        // scale=min(1.5, 1.5)=1.5.
        float scale = Math.min(viewWidth / w, viewHeight / h);
        Matrix matrix = new Matrix();
        // A TextureView stretches its content to the view first; undo that, rotate, then fit.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        // Continuing the example: the scale turns the stretched content into 1920x1080 about the
        // centre, and the 90-degree turn makes it 1080x1920, filling the view.
        matrix.postRotate(rotation, viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }

    /** The largest size within the measure specs that keeps the rotated video's aspect ratio. */
    public Point measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // With no video size yet, or a spec size of 0, the spec sizes pass through unchanged.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return new Point(width, height);
        boolean swap = rotation % 180 != 0;
        // ratio is width over height of the video as displayed, after rotation.
        float ratio = swap ? (float) videoHeight / videoWidth : (float) videoWidth / videoHeight;
        // Example: ratio 1280/720 in 1200x1920 fits by width, 1200/1.778=675, giving 1200x675. In
        // 1920x600 the width test fails, so the height is kept and the width is
        // round(600*1.778)=1067.
        if (width / ratio <= height) {
            return new Point(width, Math.round(width / ratio));
        }
        return new Point(Math.round(height * ratio), height);
    }
}
