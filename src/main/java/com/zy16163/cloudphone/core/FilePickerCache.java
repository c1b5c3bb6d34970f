/*
 * Keeps one FilePickerUploader per project name in a process-wide concurrent map, reached through
 * the single shared instance.
 */
package com.zy16163.cloudphone.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class FilePickerCache {
    public static final FilePickerCache instance = new FilePickerCache();
    private static final ConcurrentHashMap<String, FilePickerUploader> filePickers = new ConcurrentHashMap<>();

    private FilePickerCache() {
    }

    public final FilePickerUploader getFilePicker(String project, boolean isBlueFp) {
        ConcurrentMap concurrentMap = filePickers;
        FilePickerUploader orDefault = (FilePickerUploader) concurrentMap.get(project);
        if (orDefault == null) {
            FilePickerUploader created = new FilePickerUploader(project, isBlueFp);
            // putIfAbsent settles a race between threads. If another thread stored an uploader
            // first, that one is returned and this one is dropped, so the first stored uploader
            // keeps its isBlueFp value.
            orDefault = (FilePickerUploader) concurrentMap.putIfAbsent(project, created);
            if (orDefault == null) {
                orDefault = created;
            }
        }
        return orDefault;
    }
}
