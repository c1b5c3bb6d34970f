/*
 * Single-method interface for types that expose an AndroidX Lifecycle.
 */
package com.zy16163.cloudphone.core;

import androidx.lifecycle.Lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
