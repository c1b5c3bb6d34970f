/*
 * Callback interface that reports a float progress for a source together with a needDraw flag.
 */
package com.zy16163.cloudphone.core;

public interface ProgressListener<S> {
    void onProgress(S source, float progress, boolean needDraw);
}
