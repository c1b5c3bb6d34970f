/*
 * Contract for an object whose active flag can be read and set.
 */
package com.zy16163.cloudphone.core;

public interface ActivatableListener {
    boolean isActive();
    void setActive(boolean active);
}
