/*
 * Abstract hooks the renderer calls: onFrameStart and onFrameEnd bracket every drawn frame, while
 * onReport and onRelease come outside that cycle.
 */
package com.zy16163.cloudphone.core;

/**
 * Told by the renderer around each frame it draws; set through {@link RtcConfig2#setCurrent}.
 */
public abstract class FrameCallback {
    public abstract void onFrameStart();

    public abstract void onFrameEnd();

    /** The periodic report of what was counted since the last one. */
    public abstract void onReport();

    /** No longer the current callback. */
    public abstract void onRelease();
}
