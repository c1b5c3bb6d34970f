/*
 * Implements DownloadCallback by ignoring status changes and always returning null as the target
 * file.
 */
package com.zy16163.cloudphone.core;

import java.io.File;

public class NullFileHandler implements DownloadCallback {
    @Override
    public void onStatusChanged(DownloadRequest request, StatusListener listener) {

    }

    @Override
    public File getTargetFile(DownloadRequest request) {
        return null;
    }
}
