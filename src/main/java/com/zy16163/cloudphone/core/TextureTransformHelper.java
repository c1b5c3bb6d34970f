/*
 * Keeps a private 4x4 matrix as 16 floats. Cloning on the way in and on the way out means no
 * caller can change it through a shared array.
 */
package com.zy16163.cloudphone.core;

/** The texture transform the codec applies to each output buffer: the configured one, else identity. */
public final class TextureTransformHelper {
    private final float[] matrix;

    public TextureTransformHelper(float[] config) {
        matrix = config != null && config.length == 16 ? config.clone()
                : new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    public float[] getTransformMatrix() {
        return matrix.clone();
    }
}
