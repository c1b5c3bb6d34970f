// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.api.customization.action;

import android.content.Intent;
import android.provider.MediaStore;

/** Takes a photo for the chat. */
public class CameraAction extends BaseAction {
    public CameraAction(int iconResId, String title) {
        super(iconResId, title);
    }

    @Override
    public void onClick() {
        startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }
}
