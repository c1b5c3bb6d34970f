package com.zy16163.cloudphone.core;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;

import java.io.File;

/**
 * Holds one image source plus load settings, and turns them into a Glide request.
 */
public class ImageRequestOptions {
    public Priority priority = Priority.NORMAL;
    public Drawable placeholder = null;
    public Drawable errorDrawable = null;
    public int overrideWidth = 0;
    public int overrideHeight = 0;
    public boolean circleCrop = false;
    public boolean prefer565 = true;
    public ImageTransition transitionOptions = null;
    public ImageLoadListener requestListener = null;
    public boolean skipMemoryCache = false;
    public boolean diskCacheDisabled = false;
    /**
     * Each constructor sets exactly one source, and uri is never set here.
     */
    private final File file;
    private final Uri uri;
    private final String url;
    private final byte[] bytes;

    public ImageRequestOptions(File file) {
        this.file = file;
        this.uri = null;
        this.url = null;
        this.bytes = null;
    }

    public ImageRequestOptions(String url) {
        this.url = url;
        this.uri = null;
        this.file = null;
        this.bytes = null;
    }

    public ImageRequestOptions(byte[] bytes) {
        this.uri = null;
        this.url = null;
        this.file = null;
        this.bytes = bytes;
    }

    @SuppressLint("CheckResult")
    private void attachListener(final com.bumptech.glide.f<?> requestBuilder) {
        final ImageLoadListener listener = this.requestListener;
        if (listener == null) {
            return;
        }
        requestBuilder.r0(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, ImageTarget target, boolean isFirstResource) {
                return listener.onFailed(e, model);
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, ImageTarget target, DataSource dataSource, boolean isFirstResource) {
                return listener.onLoaded(resource, model);
            }
        });
    }

    @SuppressLint("CheckResult")
    com.bumptech.glide.f<Drawable> buildRequest(com.bumptech.glide.g requestManager) {
        // Sources are checked in the order file, uri, non-empty url, bytes. With none of them, the
        // error drawable itself is loaded.
        com.bumptech.glide.f<Drawable> req;
        if (this.file != null) {
            req = requestManager.t(this.file);
        } else if (this.uri != null) {
            req = requestManager.s(this.uri);
        } else if (!TextUtils.isEmpty(this.url)) {
            req = requestManager.u(this.url);
        } else if (this.bytes != null) {
            req = requestManager.v(bytes);
        }else {
            req = requestManager.r(this.errorDrawable);
        }
        req.l0(this.skipMemoryCache);
        if (this.diskCacheDisabled) {
            req.f(DiskCacheStrategyOption.NONE);
        }

        if (this.placeholder != null)
            req.c0(this.placeholder);

        if (this.errorDrawable != null)
            req.i(this.errorDrawable);

        // resetSize sets both sides to Integer.MIN_VALUE, a value that isValidDimensions decides
        // on.
        if (ImageUtils.isValidDimensions(this.overrideWidth, this.overrideHeight)) {
            req.b0(this.overrideWidth, this.overrideHeight);
        }
        req.d0(this.priority);

        if (this.transitionOptions != null) {
            req.j0(this.transitionOptions);
        }

        // prefer565 defaults to true, which uses half the memory per pixel of ARGB_8888.
        if (this.prefer565) {
            req.j(DecodeFormat.PREFER_RGB_565);
        } else {
            req.j(DecodeFormat.PREFER_ARGB_8888);
        }

        // This option is always set to ARGB_8888, whatever prefer565 is.
        req.i0(ImageDiskStrategy.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);

        if (this.circleCrop) {
            req.a(RequestOptions.bitmapTransform(new CircleCropTransformation()));
        }

        // Attached last, so the listener sees the request after every option above is set.
        attachListener(req);

        return req;
    }

    public void resetSize() {
        this.overrideHeight = Integer.MIN_VALUE;
        this.overrideWidth = Integer.MIN_VALUE;
    }

    public void disableMemoryCache() {
        this.skipMemoryCache = true;
    }

    public void disableDiskCache() {
        this.diskCacheDisabled = true;
    }

    public void disableCaching() {
        disableMemoryCache();
        disableDiskCache();
    }
}
