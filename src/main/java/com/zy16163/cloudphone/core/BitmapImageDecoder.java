/*
 * Glide resource decoder that turns a platform ImageDecoder.Source into a Bitmap. The requested
 * width, height and Glide options are applied through a header listener during decoding. The real
 * decoded size is logged at verbose level, and the bitmap is returned inside a Glide
 * BitmapResource tied to this instance's pool.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.IOException;

public final class BitmapImageDecoder implements ResourceDecoder<ImageDecoder.Source, Bitmap> {
    /**
     * Pool given to every BitmapResource this decoder returns; the resource hands its bitmap to
     * this pool when Glide recycles it.
     */
    private final BitmapPool bitmapPool = new BitmapPoolAdapter();

    @Override
    public Resource<Bitmap> decode(ImageDecoder.Source source, int width, int height, Options options)
            throws IOException {
        // The listener applies Glide's target size and options once the image header is read, so
        // the decoded bitmap can differ from width x height; the log below shows both.
        ImageDecoder.OnHeaderDecodedListener listener =
                new DefaultOnHeaderDecodedListener(width, height, options);
        Bitmap result = ImageDecoder.decodeBitmap(source, listener);
        // Building the message is skipped unless verbose logging is enabled for this tag.
        if (Log.isLoggable("BitmapImageDecoder", Log.VERBOSE)) {
            Log.v(
                    "BitmapImageDecoder",
                    "Decoded ["
                            + result.getWidth()
                            + "x"
                            + result.getHeight()
                            + "] for ["
                            + width
                            + "x"
                            + height
                            + "]");
        }
        return new BitmapResource(result, bitmapPool);
    }

    @Override
    public boolean handles(ImageDecoder.Source source, Options options)
            throws IOException {
        // Accepts every source and option set, so no input is rejected at this stage.
        return true;
    }
}
