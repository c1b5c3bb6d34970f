/*
 * Something with a name that can report whether it is currently usable.
 */
package com.zy16163.cloudphone.core;

public interface NamedFeature {
    String getName();

    boolean isAvailable();
}
