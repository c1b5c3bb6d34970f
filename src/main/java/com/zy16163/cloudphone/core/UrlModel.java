/*
 * Wraps a download URL, given as a URL or as text, together with request headers, and supplies the
 * identity used for equality and caching. getStringUrl returns the source text unchanged, and
 * equals, hashCode and the digest all derive from it. getUrl instead parses an escaped copy of
 * that text, caching both the copy and the URL object on first use. Each constructor sets one of
 * url and stringUrl and leaves the other null.
 */
package com.zy16163.cloudphone.core;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

public class UrlModel implements DownloadRequest {
    private final URL url;
    private final String stringUrl;
    private final RequestHeaders headers;
    private String cachedString;
    private URL cachedUrl;
    private volatile byte[] cachedBytes;
    private int cachedHash;

    public UrlModel(URL url) {
        this(url, RequestHeaders.NONE);
    }

    public UrlModel(String url) {
        this(url, RequestHeaders.NONE);
    }

    public UrlModel(URL url, RequestHeaders headers) {
        this.url = ObjectUtils.requireNonNull(url);
        this.stringUrl = null;
        this.headers = ObjectUtils.requireNonNull(headers);
    }

    public UrlModel(String url, RequestHeaders headers) {
        this.url = null;
        this.stringUrl = ObjectUtils.requireNonEmpty(url);
        this.headers = ObjectUtils.requireNonNull(headers);
    }

    private URL getSafeUrl() throws MalformedURLException {
        if (cachedUrl == null) {
            cachedUrl = new URL(getSafeString());
        }
        return cachedUrl;
    }

    private String getSafeString() {
        if (TextUtils.isEmpty(cachedString)) {
            String toEncode = stringUrl;
            if (TextUtils.isEmpty(toEncode)) {
                toEncode =
                        ObjectUtils.requireNonNull(url).toString();
            }
            // Uri.encode percent-encodes every character outside the allowed set, so a space
            // becomes %20. Because '%' is allowed, existing escapes such as %20 stay as they are.
            cachedString =
                    Uri.encode(toEncode, "@#&=*+-_.,:!?()/~'%;$");
        }
        return cachedString;
    }

    public String getStringUrl() {
        return stringUrl == null
                ? ObjectUtils.requireNonNull(url).toString()
                : stringUrl;
    }

    public Map<String, String> getHeaders() {
        return headers.toMap();
    }

    public URL getUrl() throws MalformedURLException {
        return getSafeUrl();
    }

    private byte[] getCacheKeyBytes() {
        if (cachedBytes == null) {
            cachedBytes =
                    getStringUrl().getBytes(DownloadRequest.CHARSET);
        }
        return cachedBytes;
    }

    @Override
    public String toString() {
        return getStringUrl();
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof UrlModel) {
            UrlModel other = (UrlModel) o;
            return getStringUrl().equals(other.getStringUrl())
                    && headers.equals(other.headers);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed, so a combined hash that really is 0 is
        // recomputed on every call.
        if (cachedHash == 0) {
            cachedHash = getStringUrl().hashCode();
            cachedHash = 31 * cachedHash + headers.hashCode();
        }
        return cachedHash;
    }

    @Override
    public void updateDigest(final MessageDigest messageDigest) {
        messageDigest.update(getCacheKeyBytes());
    }
}
