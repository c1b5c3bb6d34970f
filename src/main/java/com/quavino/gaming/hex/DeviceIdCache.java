/*
 * Keeps one process-wide device id, loaded lazily from DeviceInfo2 and reloaded whenever a
 * CacheResetListener handed out here is notified of a change.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.text.TextUtils;

import com.zy16163.cloudphone.core.ChangeNotifier;

public class DeviceIdCache {
    private static String cachedDeviceId;

    public static CacheResetListener newResetListener() {
        return new CacheResetListener ();
    }

    public static class CacheResetListener implements ChangeNotifier.Listener {
        @Override
        public void onChanged() {
            cachedDeviceId = DeviceInfo2.getDeviceId();
        }
    }

    public static String getCachedDeviceId() {
        // A null or empty cache triggers a reload, so a blank id is fetched again on every call.
        if(TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = DeviceInfo2.getDeviceId();
        }
        return cachedDeviceId;
    }
}
