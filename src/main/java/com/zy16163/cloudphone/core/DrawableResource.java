package com.zy16163.cloudphone.core;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.engine.Resource;

final class DrawableResource extends com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable> {
  private DrawableResource(Drawable drawable) {
    super(drawable);
  }

  /**
   * Returns a new {@link DrawableResource} wrapping the given {@link Drawable} or null if the given
   * {@link Drawable} is null.
   *
   * @param drawable The {@link Drawable} to wrap.
   */
  static Resource<Drawable> wrap(Drawable drawable) {
    return drawable != null ? new DrawableResource(drawable) : null;
  }

  @Override
  public Class<Drawable> getResourceClass() {
    // Returns the runtime subclass of the drawable, not Drawable itself.
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public int getSize() {
    // Assumes 4 bytes per pixel, with a minimum of 1. For example, width -1 (no intrinsic size)
    // and height 100 gives 1.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
