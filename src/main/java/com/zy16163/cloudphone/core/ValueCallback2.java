/*
 * Result callback: subclasses must implement onResult, while onStart defaults to doing nothing.
 */
package com.zy16163.cloudphone.core;

public abstract class ValueCallback2<S> {
    public abstract void onResult(S response);

    public void onStart() {
    }
}
