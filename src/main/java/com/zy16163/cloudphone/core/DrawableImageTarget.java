/*
 * Glide image-view target that places each loaded Drawable into the wrapped ImageView through
 * setImageDrawable, with no transformation or placeholder handling of its own.
 */
package com.zy16163.cloudphone.core;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.request.target.ImageViewTarget;

public class DrawableImageTarget extends ImageViewTarget<Drawable> {
	/**
	 * @param view ImageView.
	 *             ImageView 视图对象。
	 */
	public DrawableImageTarget(ImageView view) {
		super(view);
	}

	@Override
	protected void setResource(Drawable resource) {
		view.setImageDrawable(resource);
	}
}
