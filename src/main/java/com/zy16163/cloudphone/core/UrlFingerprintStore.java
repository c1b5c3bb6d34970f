/*
 * Maps upload fingerprints to URLs on top of three string-based storage hooks; the final methods
 * convert between URL and String, log each call, and ignore an empty fingerprint, while get also
 * discards stored values that no longer parse.
 */
package com.zy16163.cloudphone.core;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class UrlFingerprintStore implements FingerprintStore {
    @Override
    public final void setUrl(String fingerprint, URL url) {
        String str = url.toString();
        // Logging happens before the empty check, so ignored calls still appear in the log.
        Logger2.log("TusClient", "set url with fingerprint", fingerprint, str);
        if (fingerprint.length() == 0) {
            return;
        }
        storeUrl(fingerprint, str);
    }

    @Override
    public final URL get(String fingerprint) {
        if (fingerprint.length() == 0) {
            return null;
        }
        String url1 = loadUrl(fingerprint);
        Logger2.log("TusClient", "get url from fingerprint", fingerprint, url1);
        if (url1 == null || url1.length() == 0) {
            return null;
        }

        try {
            return new URL(url1);
        } catch (MalformedURLException e) {
            // A stored string that is not a valid URL is deleted through remove before null is
            // returned.
            remove(fingerprint);
            return null;
        }
    }

    @Override
    public final void remove(String fingerprint) {
        Logger2.log("TusClient", "remove fingerprint", fingerprint);
        if (fingerprint.length() == 0) {
            return;
        }
        deleteUrl(fingerprint);
    }

    public abstract void deleteUrl(String fingerprint);

    public abstract String loadUrl(String fingerprint);

    public abstract void storeUrl(String fingerprint, String url);
}
