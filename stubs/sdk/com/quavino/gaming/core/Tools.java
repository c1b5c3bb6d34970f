// Stand-in of the native ncgtools library (libncgtools.so, not served) behind the SDK's JNI class.
package com.quavino.gaming.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The library's text codec, in plain Java: {@link #init} takes the account's key; {@link #encode}
 * gives Base64 of a random 16-byte IV followed by the AES/CTR cipher text under the first 16 bytes
 * of SHA-256(key); {@link #decode} reverses it. Without a key, text passes unchanged.
 */
public final class Tools {
    private static volatile byte[] key;

    private Tools() {
    }

    public static void init(String data) {
        key = data == null || data.isEmpty() ? null : Arrays.copyOf(sha256(data), 16);
    }

    public static String encode(String body) {
        byte[] k = key;
        if (k == null || body == null) return body;
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] text = crypt(Cipher.ENCRYPT_MODE, k, iv, body.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + text.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(text, 0, out, 16, text.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decode(String body) {
        byte[] k = key;
        if (k == null || body == null) return body;
        byte[] in = Base64.getDecoder().decode(body);
        byte[] text = crypt(Cipher.DECRYPT_MODE, k, Arrays.copyOf(in, 16), Arrays.copyOfRange(in, 16, in.length));
        return new String(text, StandardCharsets.UTF_8);
    }

    /** Hex HMAC-SHA256 of body keyed by the text of data. */
    public static String hash(Object data, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(data).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(int mode, byte[] k, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
