/*
 * Builds a FileUploader around the file picker that FilePickerCache returns for a project.
 */
package com.zy16163.cloudphone.core

/**
 * Gives the uploader of a file picker project ("cg-image" for the file manager, "cgc" for logs).
 */
object FileUploaderFactory {

    /**
     * [isBlueFp] uploads through the alternative upload domain; [scene] names the cache
     * sub directory the caller keeps its files in and does not change the upload.
     */
    @JvmStatic
    fun create(project: String, isBlueFp: Boolean = false, scene: String? = null): FileUploader {
        // scene is only logged here; it takes no part in choosing the picker.
        Logger2.info("FileUploaderFactory", "create uploader, project $project, scene $scene")
        return FileUploader(FilePickerCache.instance.getFilePicker(project, isBlueFp))
    }
}
