/*
 * Glide bitmap transformation that scales an image down to fit inside the requested width and
 * height while keeping its aspect ratio. The object holds no state, so equals accepts any instance
 * and hashCode is a fixed value.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Bitmap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BitmapTransformation {
  /**
   * These bytes are all this transformation adds to Glide's disk cache key, so changing the text
   * stops earlier cached results from being found.
   */
  private static final byte[] ID_BYTES =
          "com.bumptech.glide.load.resource.bitmap.CenterInside"
                  .getBytes(Key.CHARSET);

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }

  @Override
  protected Bitmap transform(
      BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CenterInsideTransformation;
  }

  @Override
  public int hashCode() {
    return -670243078;
  }
}
