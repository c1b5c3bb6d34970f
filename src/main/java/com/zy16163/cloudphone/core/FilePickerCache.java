package com.zy16163.cloudphone.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class FilePickerCache {
    public static final FilePickerCache instance = new FilePickerCache();
    private static final ConcurrentHashMap<String, FilePicker> filePickers = new ConcurrentHashMap<>();

    private FilePickerCache() {
    }

    /**
     * There is one shared FilePicker per project. isBlueFp only matters for the call that creates
     * it; later calls return the stored picker whatever flag they pass. A null project throws,
     * because ConcurrentHashMap rejects null keys.
     */
    public final FilePicker getFilePicker(String project, boolean isBlueFp) {
        ConcurrentMap concurrentMap = filePickers;
        FilePicker orDefault = (FilePicker) concurrentMap.get(project);
        if (orDefault == null) {
            FilePicker created = new FilePicker(project, isBlueFp);
            // If two threads race, putIfAbsent keeps whichever picker was stored first, and this
            // thread's new one is dropped.
            orDefault = (FilePicker) concurrentMap.putIfAbsent(project, created);
            if (orDefault == null) {
                orDefault = created;
            }
        }
        return orDefault;
    }
}
