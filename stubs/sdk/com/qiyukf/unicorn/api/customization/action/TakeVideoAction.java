// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.api.customization.action;

import android.content.Intent;
import android.provider.MediaStore;

/** Records a video for the chat. */
public class TakeVideoAction extends BaseAction {
    public TakeVideoAction(int iconResId, String title) {
        super(iconResId, title);
    }

    @Override
    public void onClick() {
        startForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
    }
}
