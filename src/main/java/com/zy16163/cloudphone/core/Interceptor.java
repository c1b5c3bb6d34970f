/*
 * One codec object serves both directions of an API call; isEncrypted tells whether it really
 * changes the body.
 */
package com.zy16163.cloudphone.core;

/** Encrypts request bodies and decrypts responses of the /api/v2 endpoints. */
public interface Interceptor {
    String encrypt(String payload);

    String decrypt(String response);

    /** Bodies are actually encrypted (sent as octet-stream). */
    boolean isEncrypted();
}
