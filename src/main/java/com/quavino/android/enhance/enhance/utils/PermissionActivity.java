/*
 * Runs a single runtime-permission request in a short-lived activity and hands the outcome to a
 * caller-supplied callback. launch() starts the activity from the application context and parks
 * the callback in a static field. onCreate() takes it over and asks for the one permission in the
 * intent extra. Whichever result hook or onDestroy() comes first invokes the callback.
 */
package com.quavino.android.enhance.enhance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.PermissionRequester2;

public class PermissionActivity extends Activity {

    /**
     * Owned by this instance after onCreate() takes it over; it is cleared once it has been
     * invoked.
     */
    private PermissionRequester2 callback;
    // Handed over from launch() to the activity instance it starts
    private static PermissionRequester2 pendingCallback;

    /**
     * Calls request(this) at most once per callback, because the field is nulled right after. A
     * later result callback or onDestroy() then finds null and does nothing.
     */
    private void releaseCallback() {
        if (this.callback != null) {
            this.callback.request(this);
            this.callback = null;
        }
    }

    /**
     * Only one permission name is carried, in the "permissions" extra. A second launch before
     * onCreate() runs overwrites the parked callback.
     */
    public static void launch(String permission, PermissionRequester2 callback) {
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permission);
        intent.addFlags(268435456);
        context.startActivity(intent);
        pendingCallback = callback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainThreadDispatcher.INSTANCE.init(getApplication());
        String permission = getIntent().getStringExtra("permissions");
        // The static slot is emptied as it is read, so a recreated instance of the activity gets
        // no callback.
        if (pendingCallback != null) {
            this.callback = pendingCallback;
            pendingCallback = null;
        } else {
            finish();
        }
        // The request code is fixed at 1 and is not checked in onRequestPermissionsResult().
        ActivityCompat.requestPermissions(this, new String[] { permission }, 1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        releaseCallback();
        // Guards against calling finish() on an activity that is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        releaseCallback();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fires the callback if the activity is destroyed before any result arrives, so the caller
        // is still notified.
        releaseCallback();
    }
}
