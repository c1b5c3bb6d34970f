package com.zy16163.cloudphone.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    // resources is required because obtain builds the drawable with it.
    this.resources = ObjectUtils.checkNotNull(resources);
  }

  @Override
  public ResourceResult2<BitmapDrawable> transcode(ResourceResult2<Bitmap> bitmapResource, DecodeOptions options) {
    // options is not used.
    return BitmapDrawableResource.obtain(resources, bitmapResource);
  }
}
