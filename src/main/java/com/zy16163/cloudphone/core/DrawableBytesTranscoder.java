/*
 * Turns a decoded Glide Drawable into bytes, choosing a transcoder by the drawable's runtime type.
 * A bitmap drawable is rewrapped as a pooled BitmapResource for the bitmap transcoder. A GIF
 * drawable reuses the incoming resource for the GIF transcoder.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            // BitmapResource.obtain ties the extracted bitmap to the pool given at construction.
            return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        }
        if (drawable instanceof GifDrawable) {
            return this.gifTranscoder.transcode(castToGif(resource), options);
        }
        // Any other drawable type, such as a colour or vector drawable, yields null instead of
        // bytes.
        return null;
    }

    /**
     * This is an unchecked cast through the raw Resource type. It holds only because transcode
     * checks that the drawable is a GifDrawable before calling it.
     */
    private static Resource<GifDrawable> castToGif(Resource<Drawable> toCast) {
        return (Resource<GifDrawable>) (Resource) toCast;
    }
}
