/*
 * Bitmap pool that keeps nothing: each request allocates a new bitmap and each returned bitmap is
 * recycled at once, so trim and clear have nothing to release.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Bitmap;

public class SimpleBitmapPool implements BitmapPool {
    @Override
    public void trimMemory(int level) {
        // no-op
    }

    @Override
    public void clearMemory() {
        // no-op
    }

    @Override
    public void recycleBitmap(Bitmap bitmap) {
        // The bitmap is unusable afterwards; callers must drop their references.
        bitmap.recycle();
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Bitmap getDirtyBitmap(int width, int height, Bitmap.Config config) {
        return createBitmap(width, height, config);
    }
}
