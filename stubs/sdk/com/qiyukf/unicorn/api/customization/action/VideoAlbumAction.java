// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.api.customization.action;

import android.content.Intent;

/** Picks a video from the gallery for the chat. */
public class VideoAlbumAction extends BaseAction {
    public VideoAlbumAction(int iconResId, String title) {
        super(iconResId, title);
    }

    @Override
    public void onClick() {
        startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"));
    }
}
