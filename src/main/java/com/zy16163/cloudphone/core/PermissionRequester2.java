/*
 * Interface for checking whether a permission is granted and requesting it from an Activity.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;

public interface PermissionRequester2 {
    boolean isGranted();
    void request(Activity activity);
}
