/*
 * Two nulls count as equal; otherwise a.equals(b) decides.
 */
package com.zy16163.cloudphone.core;

/** Null-safe equality. */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
