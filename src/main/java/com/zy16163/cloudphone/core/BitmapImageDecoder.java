package com.zy16163.cloudphone.core;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import java.io.IOException;

/**
 * Decodes through the platform ImageDecoder, which requires API 28 or later.
 */
public final class BitmapImageDecoder implements ImageResourceDecoder<ImageDecoder.Source, Bitmap> {
    private final BitmapPool bitmapPool = new SimpleBitmapPool();

    @Override
    public ResourceResult2<Bitmap> decode(ImageDecoder.Source source, int width, int height, DecodeOptions options)
            throws IOException {
        // width and height are the requested size; the listener gets them with the options when
        // the header is read.
        ImageDecoder.OnHeaderDecodedListener listener =
                new HeaderDecodeListener(width, height, options);
        Bitmap result = ImageDecoder.decodeBitmap(source, listener);
        // Checked first so the message string is only built when verbose logging is on.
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
    public boolean handles(ImageDecoder.Source source, DecodeOptions options)
            throws IOException {
        // Accepts every source; one it cannot read fails later, in decode, with IOException.
        return true;
    }
}
