/*
 * Keeps one DefaultImplementationFactory in a static field and passes each getImplementation call
 * to its create method.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class ApiHolder {
    private static final ImplementationFactory implementation = new DefaultImplementationFactory();

    public static ApiImplementation getImplementation() {
        return implementation.create();
    }
}
