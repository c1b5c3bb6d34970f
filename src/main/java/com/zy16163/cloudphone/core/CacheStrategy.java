/*
 * Fixed set of cache-strategy constants, each pairing an integer code with two flags for caching
 * the source and the decoded result. The constructor is protected, so instances come from these
 * constants or from subclasses.
 */
package com.zy16163.cloudphone.core;

public class CacheStrategy {
    /**
     * DEFAULT, DATA and RESOURCE carry the same flags and differ only in value. There is no equals
     * override, so two strategies compare by identity.
     */
    public static final CacheStrategy DEFAULT = new CacheStrategy(0, true, false);
    @Deprecated
    public static final CacheStrategy LEGACY = new CacheStrategy(1, true, true);
    public static final CacheStrategy NONE = new CacheStrategy(2, false, false);
    public static final CacheStrategy DATA = new CacheStrategy(3, true, false);
    public static final CacheStrategy RESOURCE = new CacheStrategy(4, true, false);
    /**
     * Listed in value order, so a strategy's value is also its index here: ALL_VALUES[2] is NONE.
     */
    public static final CacheStrategy[] ALL_VALUES = {DEFAULT, LEGACY, NONE, DATA, RESOURCE};
    public final int value;
    public final boolean cacheSource;
    public final boolean cacheDecoded;

    protected CacheStrategy(int value, boolean cacheSource, boolean cacheDecoded) {
        this.value = value;
        this.cacheSource = cacheSource;
        this.cacheDecoded = cacheDecoded;
    }
}
