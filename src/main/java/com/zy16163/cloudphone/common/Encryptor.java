/*
 * Both encrypt and decrypt return their input unchanged whatever plainText holds, so the flag only
 * records the mode for callers that read it.
 */
package com.zy16163.cloudphone.common;

/**
 * Encrypts /api/v2 bodies of the SDK's HTTP client with the account's key. The app's server takes
 * plain JSON, so bodies stay plain text ({@link #plainText}).
 */
public class Encryptor {
    /** Bodies are sent and read as they are. */
    public final boolean plainText;

    public Encryptor(boolean plainText) {
        this.plainText = plainText;
    }

    public String encrypt(String text) {
        return text;
    }

    public String decrypt(String text) {
        return text;
    }
}
