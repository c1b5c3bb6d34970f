/*
 * One flag, set by setKey, decides whether outgoing text passes through Tools.encode. Incoming
 * text is decoded unless it is null or already starts with a brace.
 */
package com.zy16163.cloudphone.core;

import android.text.TextUtils;

import com.quavino.gaming.core.Tools;

/**
 * The gateway's text codec: with the account's key set, frames go out encoded by the native
 * tools library; frames that come in as plain JSON are taken as they are.
 */
public final class MessageCodec {
    /**
     * volatile so that a key set on one thread is seen by threads that later call encrypt.
     */
    private volatile boolean keyed;

    /** The account's encrypt key; empty leaves frames plain. */
    public void setKey(String key) {
        keyed = !TextUtils.isEmpty(key);
        if (keyed) Tools.init(key);
    }

    public String encrypt(String text) {
        return keyed ? Tools.encode(text) : text;
    }

    public String decrypt(String text) {
        // Null passes through, and text starting with "{" is returned unchanged whatever keyed is.
        if (text == null || text.startsWith("{")) return text;
        return Tools.decode(text);
    }
}
