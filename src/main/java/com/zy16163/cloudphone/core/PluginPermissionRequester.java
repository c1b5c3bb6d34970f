/*
 * Runs one runtime-permission request at a time and reports the outcome through a callback.
 * requestPermission records the permission and callback, and answers at once when the permission
 * is skipped or already held. Otherwise it may first ask an interceptor, then launches
 * PermissionActivity with this object. The result arrives through request or finishRequest, which
 * set granted and the rationale flag and notify the stored callback. Attempts are counted in
 * retryCount, and requests stop once it exceeds three.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavino.gaming.api.NApi;
import com.quavino.android.enhance.enhance.utils.PermissionActivity;

public final class PluginPermissionRequester implements PermissionRequester2 {
    private final String logTag = "PluginPermission";
    /**
     * Holds the value last passed to finishRequest; request passes true when the permission is
     * denied and the system reports no rationale should be shown.
     */
    private boolean shouldShowRationale;
    private String lastPermission;
    private boolean granted;
    private PermissionRequestHandler requestCallback;
    private PermissionListener interceptor;
    /**
     * Counts launches of the permission screen and is never reset here; starting at 0, four
     * launches bring it to 4, and every later call is then skipped.
     */
    private int retryCount;

    private final boolean hasPermission(String permission) {
        // Empty names count as granted, as does any device below API 23, where runtime permission
        // checks do not apply.
        if (TextUtils.isEmpty(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        return  ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public int requestPermission(String permission, final PermissionRequestHandler callback, final Activity activity) {
        Logger2.logArgs(logTag, "request", permission, activity, retryCount, this);
        if (activity == null) {
            return retryCount;
        }
        if (retryCount > 3) {
            Logger2.log("Requester", "already tried our best.skipping this request");
            return retryCount;
        }
        lastPermission = permission;
        this.requestCallback = callback;
        // A skipped permission goes straight to the callback without changing granted, so the
        // callback sees whatever an earlier request left.
        if (PermissionChecks.shouldSkip(permission)) {
            if (this.requestCallback != null) {
                this.requestCallback.onPermissionResult(this);
            }
            return retryCount;
        }
        if (hasPermission(permission)) {
            granted = true;
            shouldShowRationale = false;
            if (this.requestCallback != null) {
                this.requestCallback.onPermissionResult(this);
            }
            Logger2.logArgs(logTag, "done", lastPermission, granted, shouldShowRationale);
            return retryCount;
        }
        // The interceptor decides whether the real request goes ahead. Success launches it, while
        // failure reports the current state without launching; either way the interceptor is
        // cleared.
        if (this.interceptor != null) {
            PermissionPromise promise = new PermissionPromise();
            promise.success(new PermissionPromise.SuccessCallback() {
                @Override
                public PluginPermissionRequester onSuccess(Object v) {
                    interceptor=null;//每次只拦截一次.即每个接口调用只显示一次
                    retryCount++;
                    realRequestPermission(permission, activity);
                    return PluginPermissionRequester.this;
                }
            }).failure(new PermissionPromise.FailureCallback() {
                @Override
                public void onFailure(Object error) {
                    interceptor=null;
                    if (requestCallback != null) {
                        requestCallback.onPermissionResult(PluginPermissionRequester.this);
                    }
                    Logger2.logArgs(logTag, "user refuse", lastPermission);
                }
            });
            if (interceptor != null) {
                interceptor.requestPermission(promise);
            }
            // Returns the count from before any launch the promise may trigger later.
            return retryCount;
        }
        // Incremented before launching, so this call's return value includes the attempt it
        // starts.
        retryCount++;
        realRequestPermission(permission, activity);
        return retryCount;
    }

    public PermissionRequester2 withInterceptor(PermissionListener interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    private void realRequestPermission(String permission, Activity activity) {
        PermissionActivity.launch(permission, this);
        Logger2.logArgs(logTag, "realRequestPermission", "new");
    }


    public void finishRequest(boolean granted, boolean shouldShowRationale) {
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
        if (requestCallback != null) {
            requestCallback.onPermissionResult(this);
        }
        Logger2.logArgs(logTag, "done", lastPermission, granted, shouldShowRationale);
    }

    @Override
    public void request(Activity activity) {
        // With no recorded permission there is nothing to check: when NApi reports IS_DEV this
        // throws, otherwise it reports not granted.
        if (lastPermission == null) {
            if(NApi.getIns().IS_DEV){
                throw new IllegalArgumentException("fail to find last request permission");
            }
            finishRequest(false, false);
            return;
        }
        boolean granted = ContextCompat.checkSelfPermission(activity, lastPermission) == PackageManager.PERMISSION_GRANTED;
        boolean showRationale = false;
        // The flag passed on is the negation of the system's rationale answer, computed only for a
        // denied permission. Denied with no rationale gives true, and granted always gives false.
        if (!granted) {
            showRationale = !ActivityCompat.shouldShowRequestPermissionRationale(activity, lastPermission);
        }
        finishRequest(granted, showRationale);
    }


    @Override
    public boolean isGranted() {
        return granted;
    }
}
