/*
 * Turns a Glide Bitmap resource into a BitmapDrawable resource for the Resources given at
 * construction. The constructor rejects null Resources, so transcode can rely on them.
 */
package com.zy16163.cloudphone.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    this.resources = Preconditions.checkNotNull(resources);
  }

  @Override
  public Resource<BitmapDrawable> transcode(Resource<Bitmap> bitmapResource, Options options) {
    // The options are ignored. The result wraps the bitmap resource itself, so the drawable is
    // only built when it is first asked for.
    return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
  }
}
