// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.api.customization.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/** A button of the chat toolbar: an icon, a title and what a click does. */
public abstract class BaseAction {
    private final int iconResId;
    private final String title;
    private Activity activity;

    protected BaseAction(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    /** The chat screen showing this action. */
    public Activity getActivity() {
        return activity;
    }

    /** Set by the chat screen while it shows this action. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void onClick();

    /**
     * Opens a system picker or camera for the chat; the result is not sent anywhere. Without an app
     * for it, or without the camera permission the host app declares, it shows a toast instead.
     */
    void startForResult(Intent intent) {
        try {
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(activity, "无法打开", Toast.LENGTH_SHORT).show();
        }
    }
}
