/*
 * Turns a string into its SHA-1 digest as lowercase hexadecimal, returning null instead of
 * throwing when input is empty or hashing fails.
 */
package com.zy16163.cloudphone.core;

import android.text.TextUtils;

import java.security.MessageDigest;

public final class HashUtils {

    public static String sha1(String data) {
        try {
            // Both null and "" return null here, before any digest work is done.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data.getBytes("UTF-8"));
            final byte[] digest = md.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes exactly two lowercase hex digits, so a 20-byte SHA-1 digest
                // yields a 40-character string.
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        // Any exception, such as a missing algorithm or encoding, is swallowed and reported as
        // null.
        return null;
    }
}
