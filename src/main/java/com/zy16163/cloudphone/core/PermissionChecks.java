/*
 * On each call, reads the app's own package info through PackageManager and reports whether the
 * permission is missing from its requested list.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * 没有在清单中声明的权限，系统不会弹出申请，直接跳过。
 */
public final class PermissionChecks {
    private PermissionChecks() {
    }

    public static boolean shouldSkip(String permission) {
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Having no requested permissions at all, or a name that is not among them, both mean
            // skip; names must match exactly.
            return info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the request is skipped as well.
            return true;
        }
    }
}
