/*
 * Each save names a new file CloudPhone-<millis> with a .jpg or .mp4 suffix in the download folder
 * and hands the address to the local downloader. When the file arrives, a media scan broadcast is
 * sent for it. After release() new saves are ignored, while a download already started still
 * finishes and is scanned.
 */
package com.zy16163.cloudphone.core;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zy16163.cloudphone.utils.StorageUtil;

import java.io.File;

/**
 * The phone's save commands: 17 hands over a screenshot and 19 a screen recording, each as the
 * address of the file. The file is downloaded to the device's Download folder and scanned into
 * the gallery.
 */
final class KeyboardInputHandler {
    private boolean released;

    /** Command 17: a screenshot. */
    void handleInput(View parent, String url) {
        save(parent, url, ".jpg");
    }

    /** Command 19: a screen recording; the state the phone gives with it is only logged. */
    void handleInputWithState(View parent, String url, int state) {
        Logger2.info("KeyboardInputHandler", "save video, state " + state);
        save(parent, url, ".mp4");
    }

    void release() {
        released = true;
    }

    private void save(View parent, String url, String suffix) {
        if (released || TextUtils.isEmpty(url)) return;
        // The millisecond timestamp in the name gives each save its own file, e.g.
        // CloudPhone-<millis>.mp4.
        File dest = new File(StorageUtil.INSTANCE.getDownloadDir(true), "CloudPhone-" + System.currentTimeMillis() + suffix);
        FileDownloaderFacade.localLoader.load(url, dest.getAbsolutePath(), file -> {
            // A null file means the download failed, so nothing is scanned.
            if (file == null) return;
            parent.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        });
    }
}
