/*
 * Supplies one shared resource result that never processes data, and a factory that hands back
 * that same instance whatever the data source or lossless flag.
 */
package com.zy16163.cloudphone.core;

import com.bumptech.glide.load.DataSource;

public class NoOpLoader<R> implements ResourceResult<R> {
     static final NoOpLoader<?> INSTANCE =
            new NoOpLoader<>();

    @SuppressWarnings("unchecked")
    public static <R> ResourceFactory<R> factory() {
        return (ResourceFactory<R>) FACTORY;
    }

    @Override
    public boolean process(R data, Listener listener) {
        // Always reports false and never calls the listener.
        return false;
    }

    private static final ResourceFactory<?> FACTORY = new NoOpFactory<>();

    public static class NoOpFactory<R> implements ResourceFactory<R> {

        @Override
        public ResourceResult<R> create(DataSource dataSource, boolean mustImageLossless) {
            // Every call returns the one shared INSTANCE. Because the type parameter is erased, a
            // single object serves every R.
            return (ResourceResult<R>) INSTANCE;
        }
    }
}
