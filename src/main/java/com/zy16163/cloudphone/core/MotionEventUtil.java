/*
 * True only when every bit of source is set in the event's source mask.
 */
package com.zy16163.cloudphone.core;

import android.view.MotionEvent;

public final class MotionEventUtil {
    public static final boolean hasSource(MotionEvent e,int source) {
        return (e.getSource() & source) == source;
    }
}
