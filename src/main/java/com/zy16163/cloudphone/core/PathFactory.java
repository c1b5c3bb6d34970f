/*
 * Builds an Android graphics Path from two coordinate pairs, as implemented by each subclass.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Path;

public abstract class PathFactory {
    public abstract Path createPath(float x1, float y1, float x2, float y2);
}
