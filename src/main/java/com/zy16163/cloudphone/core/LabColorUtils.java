/*
 * Colour math between ARGB ints, XYZ and CIE L* lightness, with Y and L* both on a 0..100 scale.
 * Channels are linearised by channelToLinear and mixed through SRGB_TO_XYZ, and the Y row alone
 * gives lightness through yToLstar. lstarToY and lstarToArgb run the other way; lstarToArgb gives
 * a neutral colour by scaling one relative value by WHITE_POINT_D65.
 */
package com.zy16163.cloudphone.core;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

final class LabColorUtils {
    static final float[][] M_CAT02 = {
        new float[]{0.401288F, 0.650173F, -0.051461F},
        new float[]{-0.250268F, 1.204414F, 0.045854F},
        new float[]{-0.002079F, 0.048952F, 0.953127F}
    };
    static final float[][] M_CAT02_INV = {
        new float[]{1.8620678F, -1.0112547F, 0.14918678F},
        new float[]{0.38752654F, 0.62144744F, -0.00897398F},
        new float[]{-0.0158415F, -0.03412294F, 1.0499644F}
    };
    static final float[] WHITE_POINT_D65 = {95.047F, 100.0F, 108.883F};
    static final float[][] SRGB_TO_XYZ = {
        new float[]{0.41233894F, 0.35762063F, 0.18051042F},
        new float[]{0.2126F, 0.7152F, 0.0722F},
        new float[]{0.01932141F, 0.11916382F, 0.9503448F}
    };

    LabColorUtils() {
    }

    static float[] argbToXyz(int argb) {
        float red = channelToLinear(Color.red(argb));
        float green = channelToLinear(Color.green(argb));
        float blue = channelToLinear(Color.blue(argb));
        float[] xyz = new float[3];
        // Each output is the dot product of one matrix row with the linear channels; because row 1
        // sums to 1, pure white gives Y = 100.
        xyz[0] =
                (SRGB_TO_XYZ[0][0] * red) + (SRGB_TO_XYZ[0][1] * green) + (SRGB_TO_XYZ[0][2] * blue);
        xyz[1] =
                (SRGB_TO_XYZ[1][0] * red) + (SRGB_TO_XYZ[1][1] * green) + (SRGB_TO_XYZ[1][2] * blue);
        xyz[2] =
                (SRGB_TO_XYZ[2][0] * red) + (SRGB_TO_XYZ[2][1] * green) + (SRGB_TO_XYZ[2][2] * blue);
        return xyz;
    }

    static float argbToY(int argb) {
        float red = channelToLinear(Color.red(argb));
        float green = channelToLinear(Color.green(argb));
        float blue = channelToLinear(Color.blue(argb));
        float y = (SRGB_TO_XYZ[1][0] * red) + (SRGB_TO_XYZ[1][1] * green) + (SRGB_TO_XYZ[1][2] * blue);
        return y;
    }

    static int lstarToArgb(float lstar) {
        // Inputs outside 1..99 skip the math and return fixed colour ints.
        if (lstar < 1.0F) {
            return -16777216;
        }
        if (lstar > 99.0F) {
            return -1;
        }
        float fy = (lstar + 16.0F) / 116.0F;
        float fz;
        float fx;
        float yl;
        // fy cubed passes 0.008856452 exactly when L* passes 8, so this test and cubeExceedEpsilon
        // below always take matching branches.
        if (lstar > 8.0F) {
            float y = fy * fy * fy;
            yl = y;
        } else {
            yl = lstar / 903.2963F;
        }
        float y2 = fy * fy * fy;
        boolean cubeExceedEpsilon = y2 > 0.008856452F;
        if (cubeExceedEpsilon) {
            fx = y2;
        } else {
            // (fy * 116 - 16) rebuilds lstar, so in the low range X and Z get the same relative
            // value as Y.
            float x = ((fy * 116.0F) - 16.0F) / 903.2963F;
            fx = x;
        }
        if (cubeExceedEpsilon) {
            fz = y2;
        } else {
            float z = ((fy * 116.0F) - 16.0F) / 903.2963F;
            fz = z;
        }
        float fx2 = fx * WHITE_POINT_D65[0];
        float yl2 = yl * WHITE_POINT_D65[1];
        float fz2 = fz * WHITE_POINT_D65[2];
        // Example: L* 50 gives fy 0.569 and a cube of 0.184, so XYZ is 17.5, 18.4, 20.1 before
        // XYZToColor turns it into a mid gray.
        int argb = ColorUtils.XYZToColor(fx2, yl2, fz2);
        return argb;
    }

    static float argbToLstar(int argb) {
        float argb2 = argbToY(argb);
        float r = yToLstar(argb2);
        return r;
    }

    static float yToLstar(float y) {
        float yNormalized = y / 100.0F;
        // Below the threshold the linear segment applies; otherwise the cube root does. Example: y
        // 18.42 gives cbrt(0.1842) = 0.569 and L* 50.
        if (yNormalized <= 0.008856452F) {
            return yNormalized * 903.2963F;
        }
        float fy = (float) Math.cbrt(yNormalized);
        float lstar = (116.0F * fy) - 16.0F;
        return lstar;
    }

    /**
     * Unclamped: an amount outside 0..1 extrapolates, so lerp(10, 20, 1.5) is 25.
     */
    static float lerp(float start, float stop, float amount) {
        float f = start + ((stop - start) * amount);
        return f;
    }

    static float channelToLinear(int channel) {
        float normalized = channel / 255.0F;
        // Channel 255 gives 100; channel 10 gives 0.039, which is under 0.04045, so it takes the
        // linear branch and yields about 0.30.
        if (normalized <= 0.04045F) {
            return 100.0F * (normalized / 12.92F);
        }
        float base = (normalized + 0.055F) / 1.055F;
        float f2 = (float) Math.pow(base, 2.4000000953674316);
        float f3 = 100.0F * f2;
        return f3;
    }

    static float lstarToY(float lstar) {
        // Inverse of yToLstar on the same scale; L* 50 gives about 18.4.
        if (lstar > 8.0F) {
            double pow = Math.pow((lstar + 16.0d) / 116.0d, 3.0d);
            return ((float) pow) * 100.0F;
        }
        float y = (lstar / 903.2963F) * 100.0F;
        return y;
    }
}
