/*
 * Static helpers only: get() always returns a fixed constant, and canFinish depends on nothing but
 * the activity's isFinishing() state.
 */
package com.zy16163.cloudphone.common;

import android.app.Activity;

/** Facts of the bundled gaming SDK. */
public final class SdkInfo {
    /** The SDK's version code (the 46 of its "2.0(46)"), sent as the push auth mode. */
    public static int get() {
        return 46;
    }

    /** An SDK activity may close unless it is closing already. */
    public static boolean canFinish(Activity activity) {
        return !activity.isFinishing();
    }
}
