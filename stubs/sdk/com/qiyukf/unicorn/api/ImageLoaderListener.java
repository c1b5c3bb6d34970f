// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/** Receives an image loaded by a {@link UnicornImageLoader}. */
public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);
}
