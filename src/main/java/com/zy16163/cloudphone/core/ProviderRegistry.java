/*
 * Maps classes to ValueProviders by a linear search over registrations kept in insertion order,
 * guarded by the instance lock.
 */
package com.zy16163.cloudphone.core;

import java.util.ArrayList;
import java.util.List;

public class ProviderRegistry {

    private final List<ProviderEntry<?>> entries = new ArrayList<>();

    public synchronized <T> void register(Class<T> type, ValueProvider<T> provider) {
        this.entries.add(new ProviderEntry<>(type, provider));
    }

    /**
     * Returns the first entry whose class is the requested class or a supertype of it. After
     * register(Number.class, p), a lookup of Integer.class returns p. Returns null when nothing
     * matches.
     */
    public synchronized <T> ValueProvider<T> getProvider(Class<T> type) {
        for (ProviderEntry<?> entry : this.entries) {
            if (entry.matches(type)) {
                return (ValueProvider<T>) entry.provider;
            }
        }

        return null;
    }

    private static final class ProviderEntry<T> {
        private final Class<T> type;
        final ValueProvider<T> provider;

        ProviderEntry(Class<T> type, ValueProvider<T> provider) {
            this.type = type;
            this.provider = provider;
        }

        boolean matches(Class<?> type) {
            return this.type.isAssignableFrom(type);
        }
    }
}
