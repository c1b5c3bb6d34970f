/*
 * Decides whether the device runs Android 13 or later, counting pre-release builds by their
 * codename.
 */
package com.zy16163.cloudphone.core;

import android.os.Build;

import java.util.Locale;

/**
 * Checks for the running Android version, including pre-release codenames.
 */
public class SdkVersions {
    protected static boolean isCodenameAtLeast(String targetCodename, String deviceCodename) {
        if ("REL".equals(deviceCodename)) {
            // code names only exist in pre-release builds
            return false;
        }

        // Case-insensitive lexicographic compare: device "TIRAMISU" against target "Tiramisu"
        // gives 0 and true; device "S" gives a negative result and false.
        return deviceCodename.toUpperCase(Locale.ROOT).compareTo(targetCodename.toUpperCase(Locale.ROOT)) >= 0;
    }

    public static boolean isAndroid13OrLater() {
        // Release builds pass on SDK_INT alone; a build at S_V2 also passes when its codename
        // sorts at or after Tiramisu.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2
                && isCodenameAtLeast("Tiramisu", Build.VERSION.CODENAME));
    }

    @Deprecated
    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
