/*
 * Collects options for one image load and turns them into a Glide request. Each constructor sets
 * exactly one source: a file, a URL string or a byte array. The public fields, resetSize and the
 * disable methods adjust options before buildRequest is called. buildRequest picks the source,
 * applies the cache, placeholder, size, priority, transition, format and crop settings, and
 * finally bridges any listener.
 */
package com.zy16163.cloudphone.core;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.io.File;

public class ImageRequestOptions {
    public Priority priority = Priority.NORMAL;
    public Drawable placeholder = null;
    public Drawable errorDrawable = null;
    /**
     * With both sizes at 0, Glide's isValidDimensions fails and no override is applied; positive
     * values or resetSize's Integer.MIN_VALUE pass it.
     */
    public int overrideWidth = 0;
    public int overrideHeight = 0;
    public boolean circleCrop = false;
    public boolean prefer565 = true;
    public TransitionOptions transitionOptions = null;
    /**
     * Read once per buildRequest call, so changing it later does not affect a request already
     * built.
     */
    public ImageLoadListener requestListener = null;
    public boolean skipMemoryCache = false;
    public boolean diskCacheDisabled = false;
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
    private void attachListener(final RequestBuilder<Drawable> requestBuilder) {
        final ImageLoadListener listener = this.requestListener;
        if (listener == null) {
            return;
        }
        requestBuilder.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return listener.onLoadFailed(e, model);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return listener.onResourceReady(resource, model);
            }
        });
    }

    @SuppressLint("CheckResult")
    RequestBuilder<Drawable> buildRequest(RequestManager requestManager) {
        RequestBuilder<Drawable> req;
        // Sources are tried in the order file, URI, non-empty URL, then bytes; an empty URL string
        // falls through. With none set, the error drawable itself becomes the model.
        if (this.file != null) {
            req = requestManager.load(this.file);
        } else if (this.uri != null) {
            req = requestManager.load(this.uri);
        } else if (!TextUtils.isEmpty(this.url)) {
            req = requestManager.load(this.url);
        } else if (this.bytes != null) {
            req = requestManager.load(bytes);
        }else {
            req = requestManager.load(this.errorDrawable);
        }
        // Applied on every call, so a builder reused from the manager still gets this instance's
        // setting.
        req.skipMemoryCache(this.skipMemoryCache);
        if (this.diskCacheDisabled) {
            req.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (this.placeholder != null)
            req.placeholder(this.placeholder);

        if (this.errorDrawable != null)
            req.error(this.errorDrawable);

        // For example 200 by 100 overrides to that size; 0 by 100 fails the check and the request
        // is built without an override.
        if (Util.isValidDimensions(this.overrideWidth, this.overrideHeight)) {
            req.override(this.overrideWidth, this.overrideHeight);
        }
        req.priority(this.priority);

        if (this.transitionOptions != null) {
            req.transition(this.transitionOptions);
        }

        if (this.prefer565) {
            req.format(DecodeFormat.PREFER_RGB_565);
        } else {
            req.format(DecodeFormat.PREFER_ARGB_8888);
        }

        req.set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);

        if (this.circleCrop) {
            // The crop is added after the format settings, as a bitmap transform.
            req.apply(RequestOptions.bitmapTransform(new CircleCrop()));
        }

        // The listener is attached last, after all options are in place.
        attachListener(req);

        return req;
    }

    public void resetSize() {
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so this requests the image at its original
        // size rather than turning the override off.
        this.overrideHeight = Integer.MIN_VALUE;
        this.overrideWidth = Integer.MIN_VALUE;
    }

    public void disableMemoryCache() {
        this.skipMemoryCache = true;
    }

    public void disableDiskCache() {
        this.diskCacheDisabled = true;
    }

    /**
     * Sets both flags; buildRequest then skips the memory cache and uses DiskCacheStrategy.NONE.
     */
    public void disableCaching() {
        disableMemoryCache();
        disableDiskCache();
    }
}
